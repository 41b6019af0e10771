package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvozo.stovesdk.fragment.JoinFragment;
import com.fenvozo.stovesdk.fragment.LoginFragment;
import com.fenvozo.stovesdk.fragment.StartFragment;
import com.fenvozo.stovesdk.fragment.UserAgreeFragment;
import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.view.StoveEditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import platform.PlatformServer;

/** Getting into the game through the login, account and session screens, as a new user does. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

	static final String INIT = "{\"portrait_x\":10,\"portrait_y\":10,\"landscape_x\":10,\"landscape_y\":10}";

	GameHost host;
	/** Messages before this index have been looked at. */
	int seen;

	@Before
	public void start() throws Exception {
		PlatformServer.reset();
		// The guest and recent-login files on the device's storage outlive a test.
		delete(new java.io.File(StoveDefine.SDCARD_PATH, ".StovePlatform"));
		// So do the preferences StoveShare keeps from the first test's application: a new device.
		java.lang.reflect.Field prefs = com.fenvozo.stovesdkcore.data.StoveShare.class.getDeclaredField("preferences");
		prefs.setAccessible(true);
		prefs.set(null, null);
		host = new GameHost();
		assertEquals(0, call(0, INIT).getInt("return_code"));
	}

	@After
	public void quit() {
		host.quit();
	}

	static void delete(java.io.File f) {
		java.io.File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++) {
			delete(in[i]);
		}
		f.delete();
	}

	// ---- helpers --------------------------------------------------------------------------------

	/** The game's call and its answer. */
	JSONObject call(int api, String json) throws Exception {
		host.invoke(api, json);
		return answer(api);
	}

	/** Waits for the next game message of the given api. */
	JSONObject answer(int api) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			for (; seen < host.messages.size(); seen++) {
				String m = host.messages.get(seen);
				JSONObject o = new JSONObject(m.substring(m.indexOf(' ') + 1));
				if (o.optInt("api_id", -1) == api) {
					seen++;
					return o;
				}
			}
			assertTrue("no answer to api " + api + " in " + host.messages, System.currentTimeMillis() < end);
			host.settle();
		}
	}

	/** Waits for the screen showing the given fragment. */
	<T extends Fragment> T screen(Class<T> type) {
		long end = System.currentTimeMillis() + 30000;
		while (!type.isInstance(host.fragment())) {
			assertTrue("no " + type.getSimpleName() + ", showing " + host.fragment() + " " + host.messages, System.currentTimeMillis() < end);
			host.settle();
		}
		return type.cast(host.fragment());
	}

	/** Waits for a newer alert dialog than the given one. */
	AlertDialog dialog(AlertDialog older) {
		long end = System.currentTimeMillis() + 30000;
		while (ShadowAlertDialog.getLatestAlertDialog() == older || !ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
			assertTrue("no dialog", System.currentTimeMillis() < end);
			host.settle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog d) {
		return String.valueOf(org.robolectric.Shadows.shadowOf(d).getMessage());
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
	}

	/** The shown views of the top screen of the given type (null: any) whose text contains text. */
	<T extends View> List<T> views(Class<T> type, String text) {
		List<T> found = new ArrayList<T>();
		collect(host.top().getWindow().getDecorView(), type, text, found);
		return found;
	}

	static <T extends View> void collect(View v, Class<T> type, String text, List<T> found) {
		if (type.isInstance(v) && v.isShown()
				&& (text == null || v instanceof TextView && ((TextView) v).getText().toString().contains(text))) {
			found.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, text, found);
			}
		}
	}

	/** Clicks a view as a person does, a while after the last click. */
	void click(View v) {
		host.advance(1000);
		assertTrue(v + " not clickable", v.isEnabled());
		v.performClick();
		host.settle();
	}

	void click(String text) {
		List<TextView> v = views(TextView.class, text);
		assertFalse("no '" + text + "' on " + host.fragment(), v.isEmpty());
		click(v.get(v.size() - 1));
	}

	/** A view field of the showing fragment, for views with neither text nor id. */
	View field(String name) throws Exception {
		Fragment f = host.fragment();
		java.lang.reflect.Field field = f.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (View) field.get(f);
	}

	/** Types into the edit fields of the top screen, in their order. */
	void type(String... texts) {
		List<StoveEditText> fields = views(StoveEditText.class, null);
		for (int i = 0; i < texts.length; i++) {
			fields.get(i).setText(texts[i]);
		}
		host.settle();
	}

	/** First launch: api 1 shows the terms; the person agrees to all and starts. */
	void agreeToTerms() {
		host.invoke(1, null);
		screen(UserAgreeFragment.class);
		click(views(ToggleButton.class, null).get(0));
		click("Agree and start");
	}

	static void assertLoggedIn(JSONObject login, PlatformServer.Account a) throws Exception {
		assertEquals(login.toString(), 0, login.getInt("return_code"));
		JSONObject info = login.getJSONObject("login_info");
		assertEquals(a.memberNo, info.getLong("member_no"));
		assertEquals(a.type, info.getInt("account_type"));
	}

	/** From the terms to the e-mail login form. */
	void toLoginForm() throws Exception {
		agreeToTerms();
		screen(StartFragment.class);
		click(field("rlStove"));
		screen(LoginFragment.class);
	}

	@Test
	public void loginAndJoinFormsCheckTheirFieldsAndShowTheServersRefusals() throws Exception {
		PlatformServer.addAccount(1, "player@example.com", "abcd1234");
		toLoginForm();
		View confirm = field("btConfirm");
		assertFalse(confirm.isEnabled());
		type("player@example", "abcd1234");
		assertFalse("invalid e-mail", confirm.isEnabled());
		type("player@example.com", "");
		assertFalse("empty password", confirm.isEnabled());

		type("nobody@example.com", "abcd1234");
		click(confirm);
		AlertDialog unknown = dialog(null);
		press(unknown, DialogInterface.BUTTON_POSITIVE);
		type("player@example.com", "wrong1234");
		click(confirm);
		AlertDialog wrong = dialog(unknown);
		assertEquals("Wrong password.", message(wrong));
		press(wrong, DialogInterface.BUTTON_POSITIVE);

		click(field("btJoin"));
		screen(JoinFragment.class);
		type("player@example.com", "abcd1234", "abcd1235");
		assertFalse("passwords differ", field("btConfirm").isEnabled());
		type("player@example.com", "abcd1234", "abcd1234");
		click(field("btConfirm"));
		press(dialog(wrong), DialogInterface.BUTTON_POSITIVE);
		LoginFragment login = screen(LoginFragment.class);
		assertEquals("player@example.com", views(StoveEditText.class, null).get(0).getText().toString());
		for (String m : host.messages) {
			assertFalse(m, m.contains("\"api_id\":1"));
		}
	}

	@Test
	public void joiningWithANewEmailAccountLogsIn() throws Exception {
		toLoginForm();
		click(field("btJoin"));
		screen(JoinFragment.class);
		type("new@example.com", "abcd1234", "abcd1234");
		click(field("btConfirm"));
		JSONObject login = answer(1);
		PlatformServer.Account a = PlatformServer.accounts.values().iterator().next();
		assertEquals("new@example.com", a.memberId);
		assertLoggedIn(login, a);
	}

	@Test
	public void facebookLoginJoinsOnFirstUse() throws Exception {
		agreeToTerms();
		screen(StartFragment.class);
		click(field("btnFacebook"));
		JSONObject login = answer(1);
		PlatformServer.Account a = PlatformServer.accounts.values().iterator().next();
		assertEquals(2, a.type);
		assertEquals("100000000000001", a.memberId);
		assertLoggedIn(login, a);
		assertNotNull(com.facebook.AccessToken.getCurrentAccessToken());
		assertEquals(0, call(2, null).getInt("return_code"));
		assertNull("signed out of Facebook", com.facebook.AccessToken.getCurrentAccessToken());
	}

	@Test
	public void googleLoginAsksForTheAccountsPermissionAndJoinsOnFirstUse() throws Exception {
		agreeToTerms();
		screen(StartFragment.class);
		click(field("rlGoogle"));
		org.robolectric.shadows.ShadowActivity sa = org.robolectric.Shadows.shadowOf(host.top());
		org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = sa.getLastRequestedPermission();
		assertEquals(android.Manifest.permission.GET_ACCOUNTS, asked.requestedPermissions[0]);
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
		host.top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
		JSONObject login = answer(1);
		PlatformServer.Account a = PlatformServer.accounts.values().iterator().next();
		assertEquals(9, a.type);
		assertEquals("player@example.com", a.memberId);
		assertLoggedIn(login, a);
	}

	/** A view of the top screen by its hidden resource name. */
	View byId(String hex) {
		View v = host.top().findViewById(com.fenvozo.stovesdkcore.utils.S.getIdsId(host.top(), "presto_" + hex));
		assertNotNull(hex, v);
		return v;
	}

	/** Clicks and waits for the dialog the click opens. */
	AlertDialog clickForDialog(View v) {
		AlertDialog older = ShadowAlertDialog.getLatestAlertDialog();
		click(v);
		return dialog(older);
	}

	/** The person allows the permission the top screen asked for last. */
	void allow(String permission) {
		org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = org.robolectric.Shadows.shadowOf(host.top()).getLastRequestedPermission();
		assertEquals(permission, asked.requestedPermissions[0]);
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
		host.top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
		host.settle();
	}

	/** E-mail login from the start screen to the game. */
	JSONObject emailLogin(String id, String password) throws Exception {
		click(field("rlStove"));
		screen(LoginFragment.class);
		type(id, password);
		click(field("btConfirm"));
		return answer(1);
	}

	// ---- tests ----------------------------------------------------------------------------------

	@Test
	public void emailLoginAfterTheTermsReachesTheGameAndTheNextLaunchLogsInAlone() throws Exception {
		PlatformServer.Account a = PlatformServer.addAccount(1, "player@example.com", "abcd1234");
		agreeToTerms();
		screen(StartFragment.class);
		click(field("rlStove"));
		screen(LoginFragment.class);
		type("player@example.com", "abcd1234");
		click(field("btConfirm"));
		assertLoggedIn(answer(1), a);
		assertEquals(0, call(7, "{\"character_no\":1}").getInt("return_code"));

		host.quit();
		host = new GameHost();
		seen = 0;
		assertEquals(0, call(0, INIT).getInt("return_code"));
		assertLoggedIn(call(1, null), a);
		assertEquals(0, call(7, "{\"character_no\":1}").getInt("return_code"));
	}

	@Test
	public void guestLoginFromTheStartScreenAndAgainByApi16WithTheGuestFile() throws Exception {
		agreeToTerms();
		screen(StartFragment.class);
		press(clickForDialog(field("tvGuest")), DialogInterface.BUTTON_POSITIVE);
		JSONObject login = answer(1);
		PlatformServer.Account guest = PlatformServer.accounts.values().iterator().next();
		assertEquals(0, guest.type);
		assertLoggedIn(login, guest);
		assertTrue(com.fenvozo.stovesdkcore.data.StoveFile.existGuestInfo());

		assertEquals(0, call(2, null).getInt("return_code"));
		assertFalse(com.fenvozo.stovesdk.plugin.StoveSDKPluginActivity.getAutoLoginStatus());
		host.invoke(16, null);
		screen(UserAgreeFragment.class);
		click(views(ToggleButton.class, null).get(0));
		click("Agree and start");
		allow(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertLoggedIn(answer(1), guest);
		assertEquals(1, PlatformServer.accounts.size());
	}

	@Test
	public void oneTapLoginWithARecentAccountAndDeletingItsRow() throws Exception {
		PlatformServer.Account a = PlatformServer.addAccount(1, "player@example.com", "abcd1234");
		agreeToTerms();
		screen(StartFragment.class);
		assertLoggedIn(emailLogin("player@example.com", "abcd1234"), a);
		assertEquals(0, call(2, null).getInt("return_code"));
		assertTrue("the server forgot the session", PlatformServer.tokens.isEmpty());

		agreeToTerms();
		screen(com.fenvozo.stovesdk.fragment.EasyLoginFragment.class);
		click((View) views(TextView.class, "player@example.com").get(0).getParent());
		assertLoggedIn(answer(1), a);
		assertEquals(0, call(2, null).getInt("return_code"));

		agreeToTerms();
		screen(com.fenvozo.stovesdk.fragment.EasyLoginFragment.class);
		View row = (View) views(TextView.class, "player@example.com").get(0).getParent();
		View delete = views(android.widget.Button.class, null).get(0);
		assertTrue(delete.getParent() == row);
		press(clickForDialog(delete), DialogInterface.BUTTON_POSITIVE);
		host.settle();
		assertEquals(0, com.fenvozo.stovesdkcore.data.StoveFile.getRecentLoginInfoCount());
		screen(StartFragment.class);
	}

	@Test
	public void noticeAndBanInTheServersAnswerStopTheLoginWithTheirScreens() throws Exception {
		PlatformServer.setNotice(1, "Maintenance", "Back soon");
		host.invoke(1, null);
		screen(com.fenvozo.stovesdk.fragment.NoticeFragment.class);
		click(byId("36c3b7d2c6ef8cd9ffac8e54b49acf19"));
		assertEquals(39004, answer(1).getInt("return_code"));

		PlatformServer.setNotice(2, "Restricted", "x|cheating|7 days");
		host.invoke(1, null);
		screen(com.fenvozo.stovesdk.fragment.BanFragment.class);
		click(byId("958a13f2c9d112f24bbccb29103a9286"));
		assertEquals(39009, answer(1).getInt("return_code"));
	}

	@Test
	public void cancellingAnOptionalUpdateGoesOnLoggingIn() throws Exception {
		PlatformServer.Account a = PlatformServer.addAccount(1, "player@example.com", "abcd1234");
		PlatformServer.setUpdate(1, "2.0.0");
		host.invoke(1, null);
		screen(com.fenvozo.stovesdk.fragment.UpdateFragment.class);
		click(field("btCancel"));
		screen(UserAgreeFragment.class);
		click(views(ToggleButton.class, null).get(0));
		click("Agree and start");
		screen(StartFragment.class);
		assertLoggedIn(emailLogin("player@example.com", "abcd1234"), a);
	}

	@Test
	public void aDormantAccountWakesUpAndLogsIn() throws Exception {
		PlatformServer.Account a = PlatformServer.addAccount(1, "player@example.com", "abcd1234");
		a.dormant = true;
		toLoginForm();
		type("player@example.com", "abcd1234");
		press(clickForDialog(field("btConfirm")), DialogInterface.BUTTON_POSITIVE);
		assertLoggedIn(answer(1), a);
		assertFalse(a.dormant);
	}

	@Test
	public void anExpiredTokenIsRefreshedAndTheCallRetried_UnregisterForgetsTheAccount() throws Exception {
		PlatformServer.Account a = PlatformServer.addAccount(1, "player@example.com", "abcd1234");
		agreeToTerms();
		screen(StartFragment.class);
		assertLoggedIn(emailLogin("player@example.com", "abcd1234"), a);
		assertEquals(0, call(7, "{\"character_no\":1}").getInt("return_code"));
		for (int code : new int[] {90001, 11236}) {
			PlatformServer.tokenErrorCode = code;
			PlatformServer.tokens.clear();
			JSONObject token = call(10, null);
			assertEquals(0, token.getInt("return_code"));
			assertEquals(a.gameAccessToken, token.getString("game_access_token"));
			assertEquals(1, PlatformServer.tokens.size());
		}
		assertEquals(0, call(3, null).getInt("return_code"));
		assertFalse(PlatformServer.accounts.containsKey(a.memberNo));
		assertFalse(com.fenvozo.stovesdk.plugin.StoveSDKPluginActivity.getAutoLoginStatus());
	}

	@Test
	public void theScreenAsksForTheRuntimePermissionsOnResume() throws Exception {
		org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		String[] perms = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_CONTACTS,
				android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE};
		for (String p : perms) {
			pm.setShouldShowRequestPermissionRationale(p, true);
		}
		host.invoke(1, null);
		screen(UserAgreeFragment.class);
		assertEquals(java.util.Arrays.asList(perms), java.util.Arrays.asList(
				org.robolectric.Shadows.shadowOf(host.top()).getLastRequestedPermission().requestedPermissions));
	}

	@Test
	public void findPasswordSendsTheMailOnlyForAKnownAccount() throws Exception {
		PlatformServer.addAccount(1, "player@example.com", "abcd1234");
		toLoginForm();
		click(field("tvFindPw"));
		screen(com.fenvozo.stovesdk.fragment.FindPasswordFragment.class);
		type("nobody@example.com");
		AlertDialog unknown = clickForDialog(field("btnConfirm"));
		press(unknown, DialogInterface.BUTTON_POSITIVE);
		type("player@example.com");
		AlertDialog sent = clickForDialog(field("btnConfirm"));
		assertFalse(message(sent).equals(message(unknown)));
		press(sent, DialogInterface.BUTTON_POSITIVE);
		screen(LoginFragment.class);
	}
}
