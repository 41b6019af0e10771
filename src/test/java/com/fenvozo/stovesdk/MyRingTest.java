package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvozo.messenger.manager.RosterManager;
import com.fenvozo.stovesdk.dialog.ProfileSettingDialog;
import com.fenvozo.stovesdk.fragment.MyRingFragment;
import com.fenvozo.stovesdk.fragment.MyRingSettingFragment;
import com.fenvozo.stovesdkcore.utils.S;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdk.fragment.MyRingFriendFragment;
import com.fenvozo.stovesdk.fragment.MyRingFriendofFriendFragment;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.StoveShare;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;

import java.util.ArrayList;
import java.util.List;

import platform.PlatformServer;

/** MyRing: the member's home, friends' profiles, the image viewer, settings, phone check, Facebook friends, unread alerts. */
@RunWith(RobolectricTestRunner.class)
public class MyRingTest {

	static final String INIT = "{\"portrait_x\":10,\"portrait_y\":10,\"landscape_x\":10,\"landscape_y\":10}";

	GameHost host;
	Context ctx;
	PlatformServer.Account account;

	@Before
	public void start() throws Exception {
		PlatformServer.reset();
		// The messenger's directory outlives a test (its stand-in has no reset): empty it.
		for (String name : new String[] {"members", "memberByPhone", "memberByFacebookId", "friends"}) {
			((java.util.Map<?, ?>) field(RosterManager.getInstance(), name)).clear();
		}
		ctx = RuntimeEnvironment.getApplication();
		host = new GameHost();
	}

	@After
	public void quit() {
		host.quit();
	}

	void await(int count) {
		for (int i = 0; i < 20 && host.messages.size() < count; i++) {
			host.settle();
		}
		assertTrue("waiting for message " + count + " of " + host.messages, host.messages.size() >= count);
	}

	JSONObject answer() throws Exception {
		String last = host.last();
		return new JSONObject(last.substring(last.indexOf(' ') + 1));
	}

	void loggedIn() throws Exception {
		account = PlatformServer.addAccount(1, "ring@example.com", "secret123");
		account.nickname = "Ringo";
		StoveShare.setLoginRefreshToken(ctx, account.refreshToken);
		host.invoke(0, INIT);
		await(1);
		assertEquals(0, answer().getInt("return_code"));
		assertTrue(StoveConfig.STOVE_FLAG_MESSENGER_USE);
		host.invoke(1, null);
		await(2);
		assertEquals(0, answer().getInt("return_code"));
		host.invoke(7, "{\"character_no\":1}");
		await(3);
		assertEquals(0, answer().getInt("return_code"));
	}

	static List<TextView> texts(View v, List<TextView> out) {
		if (v instanceof TextView) {
			out.add((TextView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	static String allText(View v) {
		StringBuilder b = new StringBuilder();
		for (TextView t : texts(v, new ArrayList<TextView>())) {
			b.append(t.getText()).append('|');
		}
		return b.toString();
	}

	/** A private field of the showing fragment (its views are built in code, without ids). */
	@SuppressWarnings("unchecked")
	<T> T field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** Another platform member, also known to the messenger. */
	PlatformServer.Account member(String email, String nickname) {
		PlatformServer.Account a = PlatformServer.addAccount(1, email, "secret123");
		a.nickname = nickname;
		RosterManager.getInstance().addMember(String.valueOf(a.memberNo), nickname, null, null);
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
		roster.addFriend(no(account), no(bob));
		roster.addFriend(no(bob), no(carol));
		host.invoke(4, "{\"ui_num\":10}");
		MyRingFragment home = (MyRingFragment) host.fragment();
		String shown = allText(home.getView());
		assertTrue(shown, shown.contains("Ringo|No status message yet.|"));
		assertEquals("1", ((TextView) field(home, "tvFriendsCount")).getText().toString());
		// Carol, a friend of a friend, is recommended.
		assertTrue(shown, shown.contains("|Carol|"));
		assertTrue(shown, !shown.contains("|Bob|"));
		// The second picture becomes the main one, on the server and in the messenger.
		((View) field(home, "ivProfile1")).performClick();
		host.settle();
		assertEquals(2, account.mainProfile);
		assertEquals("profile_" + no(account) + "_2s.png", roster.findMember(no(account)).getProfileUrlKey());
	}

	/** The list row showing this name (a recommended friend or a friend in a profile's list). */
	static View row(View root, String name) {
		for (TextView t : texts(root, new ArrayList<TextView>())) {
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
		roster.addFriend(no(carol), no(bob));
		host.invoke(4, "{\"ui_num\":10}");
		row(host.fragment().getView(), "Carol").performClick();
		host.settle();
		MyRingFriendFragment friend = (MyRingFriendFragment) host.fragment();
		String shown = allText(friend.getView());
		assertTrue(shown, shown.contains("Carol|Hi from Carol|"));
		assertEquals("2", ((TextView) field(friend, "tvFriendsCount")).getText().toString());
		((View) field(friend, "vAddFriend")).performClick();
		host.settle();
		assertTrue(roster.isCurrentAccountFriend(no(account), no(carol)));
		assertEquals(View.VISIBLE, ((View) field(friend, "ivFriendsArrow")).getVisibility());
		row(friend.getView(), "Dave").performClick();
		host.settle();
		assertTrue(host.fragment() instanceof MyRingFriendofFriendFragment);
		shown = allText(host.fragment().getView());
		assertTrue(shown, shown.contains("Dave|No status message yet.|"));
	}

	@Test
	public void settingsUploadsAPictureFromTheGallery() throws Exception {
		loggedIn();
		account.statusMessage = "Ready";
		host.invoke(4, "{\"ui_num\":10}");
		((View) field(host.fragment(), "vSetting")).performClick();
		host.settle();
		MyRingSettingFragment setting = (MyRingSettingFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
				.findFragmentByTag(MyRingSettingFragment.class.getName());
		String shown = allText(setting.getView());
		assertTrue(shown, shown.contains("|Ringo|") && shown.contains("|Ready|"));
		((View) field(setting, "tvChangeImage")).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		assertTrue(choice instanceof ProfileSettingDialog);
		choice.findViewById(S.getIdsId(ctx, Presto.getSRes("C51498FC3517F1AD1F3FA14B79231C7A8D0E11714FE3F3EB4B6DAE5B1B32E9C0C20B6175C022412C39C516FB7D3DE345"))).performClick();
		host.settle();
		// Storage permission first: the person allows it.
		Activity screen = host.top();
		ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		// The gallery answers with a picture.
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(screen.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream("PICTURE-OF-RINGO".getBytes("UTF-8")));
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		host.settle();
		assertNotNull(account.profileUpload);
		assertTrue(account.profileUpload.contains("PICTURE-OF-RINGO"));
		assertTrue(setting.isChangedProfileImg());
	}

	/** The game's unread-message alerts ({"count","profile"}). */
	List<JSONObject> alerts() throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (String m : host.messages) {
			if (m.startsWith("StoveSDKMessageListenerObject ")) {
				found.add(new JSONObject(m.substring(m.indexOf(' ') + 1)));
			}
		}
		return found;
	}

	void push(String from) {
		Bundle push = new Bundle();
		push.putString("P", "M");
		push.putString("sender", from);
		push.putString("message", "hello");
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
		for (int i = 0; i < 20 && alerts().isEmpty(); i++) {
			host.settle();
		}
		assertEquals(1, alerts().size());
		assertEquals(1, alerts().get(0).getInt("count"));
		assertEquals(StoveConfig.PORFILE_IMAGE_HOST + "bob.png", alerts().get(0).getString("profile"));
		push(no(bob));
		for (int i = 0; i < 20 && alerts().size() < 2; i++) {
			host.settle();
		}
		assertEquals(2, alerts().get(1).getInt("count"));
		// In the background the game hears nothing.
		host.game.pause();
		push(no(bob));
		host.game.resume();
		host.settle();
		assertEquals(2, alerts().size());
	}
}
