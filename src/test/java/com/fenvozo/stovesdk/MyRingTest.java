/*
 * Drives the MyRing screens, opened with api 4 and ui_num 10, against both PlatformServer accounts
 * and the RosterManager singleton's member and friend maps. Each test logs in through loggedIn and
 * seeds members with member(), which adds a server account and a roster entry under the same
 * member number. It then links friends with addFriend and clicks views reached by fragment field
 * names or by the text of list rows. The Contacts provider and contacts() feed the device contact
 * list. push() delivers a GCM message so that alerts() can read what the game was told.
 */
package com.fenvozo.stovesdk;

import static com.fenvozo.stovesdk.GameHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bishopsoft.Presto.SDK.Presto;
import com.facebook.AccessToken;
import com.facebook.LocalFacebookAccount;
import com.fenvozo.messenger.manager.RosterManager;
import com.fenvozo.stovesdk.dialog.ProfileSettingDialog;
import com.fenvozo.stovesdk.fragment.AuthPhoneFragment;
import com.fenvozo.stovesdk.fragment.MyRingContactFragment;
import com.fenvozo.stovesdk.fragment.MyRingFacebookFragment;
import com.fenvozo.stovesdk.fragment.MyRingFragment;
import com.fenvozo.stovesdk.fragment.MyRingFriendFragment;
import com.fenvozo.stovesdk.fragment.MyRingFriendofFriendFragment;
import com.fenvozo.stovesdk.fragment.MyRingSettingFragment;
import com.fenvozo.stovesdk.fragment.ViewerFragment;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.utils.S;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import platform.PlatformServer;

/** MyRing: the member's home, friends' profiles, the image viewer, settings, phone check, Facebook friends, unread alerts. */
public class MyRingTest extends GameTest {

	Context ctx;
	/**
	 * The logged-in member, set by loggedIn; tests change its fields before the screens read them
	 * and check them after the screens act.
	 */
	PlatformServer.Account account;

	/**
	 * The four maps of the RosterManager singleton are reached by field name through
	 * GameHost.field and cleared, so no member or friend from an earlier test shows.
	 */
	@Before
	public void emptyMessenger() {
		// The messenger's directory outlives a test (its stand-in has no reset): empty it.
		for (String name : new String[] {"members", "memberByPhone", "memberByFacebookId", "friends"}) {
			((java.util.Map<?, ?>) field(RosterManager.getInstance(), name)).clear();
		}
		ctx = RuntimeEnvironment.getApplication();
	}

	void loggedIn() {
		// host.play(1) gives the logged-in account; the nickname set here is what the home screen
		// is expected to show.
		account = host.play(1);
		account.nickname = "Ringo";
		// Every MyRing test needs the messenger flag on; this fails the test early if the config
		// turns it off.
		assertTrue(StoveConfig.STOVE_FLAG_MESSENGER_USE);
	}

	static List<TextView> texts(View v) {
		return GameHost.collect(v, TextView.class, null, new ArrayList<TextView>());
	}

	static String allText(View v) {
		StringBuilder b = new StringBuilder();
		for (TextView t : texts(v)) {
			// A '|' follows every text, so a check such as "|Carol|" matches a whole text rather
			// than part of one.
			b.append(t.getText()).append('|');
		}
		return b.toString();
	}

	/** Another platform member, also known to the messenger. */
	PlatformServer.Account member(String email, String nickname) {
		return member(email, nickname, null, null);
	}

	/** A member the messenger also knows by phone number (E.164) or Facebook id. */
	PlatformServer.Account member(String email, String nickname, String phone, String facebookId) {
		// Each such member has type 1 and one shared password; the roster knows it by its member
		// number as a string, so server and messenger line up.
		PlatformServer.Account a = PlatformServer.addAccount(1, email, "secret123");
		a.nickname = nickname;
		RosterManager.getInstance().addMember(String.valueOf(a.memberNo), nickname, phone, facebookId);
		return a;
	}

	static String no(PlatformServer.Account a) {
		return String.valueOf(a.memberNo);
	}

	@Test
	public void homeShowsProfileFriendsAndRecommendationsAndSwitchesTheMainPicture() throws Exception {
		loggedIn();
		PlatformServer.Account bob = member("bob@example.com", "Bob");
		PlatformServer.Account carol = member("carol@example.com", "Carol");
		RosterManager roster = RosterManager.getInstance();
		// Bob is a direct friend and Carol only Bob's friend, which makes Carol a recommendation
		// while Bob stays out of the list.
		roster.addFriend(no(account), no(bob));
		roster.addFriend(no(bob), no(carol));
		host.invoke(4, "{\"ui_num\":10}");
		MyRingFragment home = host.screen(MyRingFragment.class);
		String shown = allText(home.getView());
		assertTrue(shown, shown.contains("Ringo|No status message yet.|"));
		assertEquals("1", ((TextView) field(home, "tvFriendsCount")).getText().toString());
		// Carol, a friend of a friend, is recommended.
		assertTrue(shown, shown.contains("|Carol|"));
		assertTrue(shown, !shown.contains("|Bob|"));
		// The second picture becomes the main one, on the server and in the messenger.
		host.click((View) field(home, "ivProfile1"));
		assertEquals(2, account.mainProfile);
		// The messenger's key has the form profile_<member no>_<picture no>s.png, so choosing
		// picture 2 gives a key ending in _2s.png.
		assertEquals("profile_" + no(account) + "_2s.png", roster.findMember(no(account)).getProfileUrlKey());
	}

	/** The list row showing this name (a recommended friend or a friend in a profile's list). */
	static View row(View root, String name) {
		// Climbs from the first TextView with exactly this text to its nearest clickable ancestor;
		// if no text matches, it fails and shows every text found.
		for (TextView t : texts(root)) {
			if (name.contentEquals(t.getText())) {
				View v = t;
				while (!v.isClickable()) {
					v = (View) v.getParent();
				}
				return v;
			}
		}
		throw new AssertionError("no row " + name + " in " + allText(root));
	}

	@Test
	public void friendProfileAddsTheFriendAndOpensAFriendOfFriend() throws Exception {
		loggedIn();
		PlatformServer.Account bob = member("bob@example.com", "Bob");
		PlatformServer.Account carol = member("carol@example.com", "Carol");
		PlatformServer.Account dave = member("dave@example.com", "Dave");
		carol.statusMessage = "Hi from Carol";
		RosterManager roster = RosterManager.getInstance();
		roster.addFriend(no(account), no(bob));
		roster.addFriend(no(bob), no(carol));
		roster.addFriend(no(carol), no(dave));
		// Carol ends with two friends, Dave and Bob, which the count of 2 checks.
		roster.addFriend(no(carol), no(bob));
		// Dave gets eleven friends, Pal1 to Pal11, with numbers "90" plus i: 901 for i = 1 up to
		// 9011 for i = 11.
		for (int i = 1; i <= 11; i++) {
			roster.addMember("90" + i, "Pal" + i, null, null);
			roster.addFriend(no(dave), "90" + i);
		}
		host.invoke(4, "{\"ui_num\":10}");
		host.click(row(host.fragment().getView(), "Carol"));
		MyRingFriendFragment friend = (MyRingFriendFragment) host.fragment();
		String shown = allText(friend.getView());
		assertTrue(shown, shown.contains("Carol|Hi from Carol|"));
		assertEquals("2", ((TextView) field(friend, "tvFriendsCount")).getText().toString());
		// Adding Carol makes her a friend of the account and shows the friends arrow.
		host.click((View) field(friend, "vAddFriend"));
		assertTrue(roster.isCurrentAccountFriend(no(account), no(carol)));
		assertEquals(View.VISIBLE, ((View) field(friend, "ivFriendsArrow")).getVisibility());
		// From a friend's profile, a friend of that friend opens MyRingFriendofFriendFragment.
		host.click(row(friend.getView(), "Dave"));
		assertTrue(host.fragment() instanceof MyRingFriendofFriendFragment);
		shown = allText(host.fragment().getView());
		assertTrue(shown, shown.contains("Dave|No status message yet.|"));
		// Eleven friends take two pages of ten: the list's end signal loads the second.
		assertEquals("11", ((TextView) field(host.fragment(), "tvFriendsCount")).getText().toString());
		((Handler) field(host.fragment(), "myringHandler")).sendEmptyMessage(11111);
		// Message 11111 goes to the fragment's myringHandler and settle lets the next page load;
		// the Pal11 row must then exist.
		host.settle();
		row(host.fragment().getView(), "Pal11");
	}

	@Test
	public void settingsUploadsAPictureFromTheGallery() throws Exception {
		loggedIn();
		account.statusMessage = "Ready";
		host.invoke(4, "{\"ui_num\":10}");
		host.click((View) field(host.fragment(), "vSetting"));
		// The settings fragment is looked up by its class-name tag in the top activity's support
		// fragment manager rather than through host.fragment.
		MyRingSettingFragment setting = (MyRingSettingFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
				.findFragmentByTag(MyRingSettingFragment.class.getName());
		String shown = allText(setting.getView());
		assertTrue(shown, shown.contains("|Ringo|") && shown.contains("|Ready|"));
		host.click((View) field(setting, "tvChangeImage"));
		Dialog choice = ShadowDialog.getLatestDialog();
		assertTrue(choice instanceof ProfileSettingDialog);
		// The button in the choice dialog is found through an id name resolved by Presto.getSRes
		// and S.getIdsId.
		host.click(choice.findViewById(S.getIdsId(ctx, Presto.getSRes("C51498FC3517F1AD1F3FA14B79231C7A8D0E11714FE3F3EB4B6DAE5B1B32E9C0C20B6175C022412C39C516FB7D3DE345"))));
		// Storage permission first: the person allows it.
		Activity screen = host.top();
		// The activity is captured before the permission answer so that the picture result below
		// is delivered to the same activity.
		host.answerPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		// The gallery (outside the app) answers with a picture.
		ShadowActivity.IntentForResult pick = host.outside.get(host.outside.size() - 1);
		// host.outside holds the intents started for a result outside the app; the last one must
		// be the gallery pick.
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The content resolver serves these bytes for the picture uri, and the upload recorded on
		// the server account must contain them.
		shadowOf(screen.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream("PICTURE-OF-RINGO".getBytes("UTF-8")));
		shadowOf(screen).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(picture));
		host.settle();
		assertNotNull(account.profileUpload);
		assertTrue(account.profileUpload.contains("PICTURE-OF-RINGO"));
		assertTrue(setting.isChangedProfileImg());
	}

	/** The game's unread-message alerts ({"count","profile"}). */
	List<JSONObject> alerts() {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (String m : host.messages) {
			// Only messages starting with this listener prefix count as alerts; GameHost.json
			// reads each as JSON.
			if (m.startsWith("StoveSDKMessageListenerObject ")) {
				found.add(GameHost.json(m));
			}
		}
		return found;
	}

	void push(String from) {
		Bundle push = new Bundle();
		push.putString("P", "M");
		push.putString("sender", from);
		push.putString("message", "hello");
		// Delivered to the registration id the SDK stored; deliver must report success, and settle
		// lets the SDK handle the push.
		assertTrue(GoogleCloudMessaging.deliver(ctx, StoveShare.getGCMRegID(ctx), push));
		host.settle();
	}

	@Test
	public void unreadMessagesAlertTheGameOnlyWhileItRuns() throws Exception {
		loggedIn();
		PlatformServer.Account bob = member("bob@example.com", "Bob");
		RosterManager.getInstance().findMember(no(bob)).setProfileUrlKey("bob.png");
		RosterManager.getInstance().addFriend(no(account), no(bob));
		push(no(bob));
		host.until(() -> !alerts().isEmpty());
		assertEquals(1, alerts().size());
		assertEquals(1, alerts().get(0).getInt("count"));
		// The first alert counts one unread message and gives the sender's picture as the profile
		// host joined to the key "bob.png".
		assertEquals(StoveConfig.PORFILE_IMAGE_HOST + "bob.png", alerts().get(0).getString("profile"));
		push(no(bob));
		host.until(() -> alerts().size() >= 2);
		// The second push from the same sender raises the count to 2.
		assertEquals(2, alerts().get(1).getInt("count"));
		// In the background the game hears nothing.
		host.game.pause();
		// While the game is paused, the third push must not reach it.
		push(no(bob));
		host.game.resume();
		host.settle();
		// Still two alerts after resume and settle: the push that arrived while paused produced
		// none.
		assertEquals(2, alerts().size());
	}

	@Test
	public void viewerShowsTheProfilePicturesAndCloses() throws Exception {
		loggedIn();
		host.invoke(4, "{\"ui_num\":10}");
		MyRingFragment home = host.screen(MyRingFragment.class);
		host.click((View) field(home, "ivProfileMain"));
		ViewerFragment viewer = host.screen(ViewerFragment.class);
		ViewFlipper pictures = field(viewer, "viewFlipper");
		// The viewer holds four pictures and starts on the first; the wait covers the first image
		// loading.
		assertEquals(4, pictures.getChildCount());
		assertEquals(0, pictures.getDisplayedChild());
		host.until(() -> ((ImageView) pictures.getChildAt(0)).getDrawable() != null);
		// The third thumbnail shows the third picture.
		host.click((View) field(viewer, "ivThumSecond"));
		// Index 2 is the third picture.
		assertEquals(2, pictures.getDisplayedChild());
		host.click((View) field(viewer, "vClose"));
		assertFalse(viewer.isAdded());
		assertTrue(home.getView().isShown());
	}

	/** The device's contacts: name and number rows of the phone table that ContactManager reads. */
	public static class Contacts extends ContentProvider {
		/**
		 * Shared by every provider instance; each entry is {name, number}, filled by contacts().
		 */
		static final List<String[]> rows = new ArrayList<String[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Only the requested columns exist in the cursor; RowBuilder.add by column name drops
			// values for columns not in the projection, and contact ids run 1, 2, and so on, by
			// row.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < rows.size(); i++) {
				MatrixCursor.RowBuilder row = cursor.newRow();
				row.add(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, i + 1);
				row.add(ContactsContract.CommonDataKinds.Phone.NUMBER, rows.get(i)[1]);
				row.add(ContactsContract.Contacts.DISPLAY_NAME, rows.get(i)[0]);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	void contacts(String... nameNumber) {
		// Arguments come in name-then-number pairs: ("Erin Smith", "650-555-0101", "Frank Jones",
		// "650-555-0102") makes two rows.
		Contacts.rows.clear();
		for (int i = 0; i < nameNumber.length; i += 2) {
			Contacts.rows.add(new String[] {nameNumber[i], nameNumber[i + 1]});
		}
		// Registers the provider under the contacts authority so the SDK's contact queries reach
		// these rows.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@Test
	public void phoneVerificationChecksTheNumberSendsTheCodeAndTimesOut() throws Exception {
		loggedIn();
		contacts(); // the contact friends screen at the end reads them
		host.invoke(4, "{\"ui_num\":10}");
		host.click((View) field(host.screen(MyRingFragment.class), "vContact"));
		// The dialog shown after vContact is accepted to reach the phone check.
		host.press(host.dialog(null), DialogInterface.BUTTON_POSITIVE);
		AuthPhoneFragment phone = host.screen(AuthPhoneFragment.class);
		// The device's country comes first: its calling code is chosen.
		Spinner country = field(phone, "spCountryCode");
		// The calling code shown first must begin with "+1 (".
		assertTrue(String.valueOf(country.getSelectedItem()), String.valueOf(country.getSelectedItem()).startsWith("+1 ("));
		Button send = field(phone, "btnPhoneNumConfirm");
		EditText number = field(phone, "etPhoneNumber");
		// Two digits keep send disabled; the full ten digits are then sent.
		number.setText("55");
		assertFalse(send.isEnabled());
		number.setText("6505550123");
		host.click(send);
		// The server keys the code by the full E.164 number: +1 joined to the typed 6505550123.
		String code = PlatformServer.smsCodes.get("+16505550123");
		assertNotNull(PlatformServer.smsCodes.toString(), code);
		TextView timer = field(phone, "tvTimer");
		// The countdown starts at 03 : 00.
		assertTrue(timer.getText().toString(), timer.getText().toString().endsWith("03 : 00"));
		// Three minutes on the code is void: typing starts over.
		EditText typed = field(phone, "etAuthNumber");
		typed.setText(code);
		// Advancing 180000 ms, three minutes, ends the countdown and shows the expiry dialog;
		// after it the typed code is cleared, the field is disabled and the timer hidden.
		host.advance(180000);
		AlertDialog expired = host.dialog(null);
		host.press(expired, DialogInterface.BUTTON_POSITIVE);
		assertEquals("", typed.getText().toString());
		assertFalse(typed.isEnabled());
		assertEquals(View.GONE, timer.getVisibility());
		// A new code, typed in time, certifies the number and opens the contact friends; a wrong
		// one first leaves the countdown running.
		host.click(send);
		// A fresh code is sent, and one sure to differ from it is typed first: 111111 if the real
		// code is 000000, else 000000.
		code = PlatformServer.smsCodes.get("+16505550123");
		typed.setText(code.equals("000000") ? "111111" : "000000");
		host.click((View) field(phone, "btnAuthNumConfirm"));
		// Two one-second steps with differing timer text show that the countdown keeps running
		// after the wrong code.
		host.advance(1000);
		String left = timer.getText().toString();
		host.advance(1000);
		assertFalse(left, left.equals(timer.getText().toString()));
		typed.setText(code);
		host.click((View) field(phone, "btnAuthNumConfirm"));
		host.screen(MyRingContactFragment.class);
		// The right code certifies the number, which the server account now holds.
		assertEquals("+16505550123", account.phone);
	}

	@Test
	public void contactFriendsShowMembersAmongTheContactsAndAddThem() throws Exception {
		loggedIn();
		// The account's own phone must show in the list.
		account.phone = "+16505550100";
		PlatformServer.Account erin = member("erin@example.com", "Erin", "+16505550101", null);
		// Erin's contact number 650-555-0101 matches her member phone +16505550101, while Frank
		// matches no member, so only Erin is listed.
		contacts("Erin Smith", "650-555-0101", "Frank Jones", "650-555-0102");
		host.invoke(4, "{\"ui_num\":10}");
		host.click((View) field(host.screen(MyRingFragment.class), "vContact"));
		MyRingContactFragment list = host.screen(MyRingContactFragment.class);
		String shown = allText(list.getView());
		assertTrue(shown, shown.contains("+16505550100|") && shown.contains("|Erin|"));
		assertFalse(shown, shown.contains("Frank"));
		host.click(addButton(list.getView(), "Erin"));
		assertTrue(RosterManager.getInstance().isCurrentAccountFriend(no(account), no(erin)));
	}

	/** The add/remove area of the list row showing this name. */
	static View addButton(View root, String name) {
		// Searches the TextView's siblings for a clickable view whose class is exactly View; that
		// is the add area of the row.
		for (TextView t : texts(root)) {
			if (name.contentEquals(t.getText())) {
				ViewGroup cell = (ViewGroup) t.getParent();
				for (int i = 0; i < cell.getChildCount(); i++) {
					if (cell.getChildAt(i).getClass() == View.class && cell.getChildAt(i).isClickable()) {
						return cell.getChildAt(i);
					}
				}
			}
		}
		throw new AssertionError("no row " + name + " in " + allText(root));
	}

	@Test
	public void facebookFriendsShowAfterLoginAndAreAdded() throws Exception {
		loggedIn();
		// With no current Facebook token, the dialog after vFacebook is passed to log in;
		// afterwards the account's fbId is the local Facebook user's id.
		AccessToken.setCurrentAccessToken(null);
		LocalFacebookAccount.set("100000000000009", "Ringo Facebook", "ring@example.com");
		LocalFacebookAccount.addFriend("100000000000010", "Gina Facebook");
		LocalFacebookAccount.addFriend("100000000000011", "Hank Facebook");
		// Only Gina is known to the messenger by her Facebook id, so she is listed and Hank is
		// not.
		PlatformServer.Account gina = member("gina@example.com", "Gina", null, "100000000000010");
		host.invoke(4, "{\"ui_num\":10}");
		host.click((View) field(host.screen(MyRingFragment.class), "vFacebook"));
		host.press(host.dialog(null), DialogInterface.BUTTON_POSITIVE);
		MyRingFacebookFragment list = host.screen(MyRingFacebookFragment.class);
		assertEquals("100000000000009", account.fbId);
		host.until(() -> allText(list.getView()).contains("|Gina|"));
		String shown = allText(list.getView());
		assertTrue(shown, shown.contains("Ringo Facebook|"));
		assertFalse(shown, shown.contains("Hank"));
		host.click(addButton(list.getView(), "Gina"));
		assertTrue(RosterManager.getInstance().isCurrentAccountFriend(no(account), no(gina)));
	}
}
