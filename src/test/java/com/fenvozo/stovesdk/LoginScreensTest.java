/*
 * Drives the SDK's login flow in Robolectric through a GameHost, the way a person would. Each test
 * starts a login with api 1 through host.invoke, which returns a request id. It then steps through
 * the fragments that show by clicking views found by field name, text or class. Last, host.answer
 * picks out the JSON the game received and the test checks it against accounts seeded in
 * PlatformServer. The helpers build on one another: agreeToTerms passes the terms, toLoginForm
 * goes on to the e-mail form, emailLogin fills that form and waits for the answer, and
 * assertLoggedIn checks member number and account type.
 */
package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvozo.stovesdk.fragment.JoinFragment;
import com.fenvozo.stovesdk.fragment.LoginFragment;
import com.fenvozo.stovesdk.fragment.StartFragment;
import com.fenvozo.stovesdk.fragment.UserAgreeFragment;
import com.fenvozo.stovesdkcore.view.StoveEditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


import platform.PlatformServer;

/** Getting into the game through the login, account and session screens, as a new user does. */
public class LoginScreensTest extends GameTest {

	@Before
	public void initialize() throws Exception {
		// Runs before every test, so each one starts with an initialized SDK; a nonzero init code
		// fails the test before any screen opens.
		assertEquals(0, host.call(0, GameHost.INIT).getInt("return_code"));
	}

	// ---- helpers --------------------------------------------------------------------------------

	/** A view the showing fragment keeps in a field (views built in code have neither text nor id). */
	View field(String name) {
		// Reads the named field of whatever host.fragment() reports; the tests call it after
		// host.screen has confirmed the expected fragment, so the name is looked up on the right
		// class.
		return GameHost.field(host.fragment(), name);
	}

	/** First launch: api 1 shows the terms; the person agrees to all and starts. Returns the login's request id. */
	String agreeToTerms() {
		// The request id is kept because the login's answer only arrives after the screens are
		// passed; callers hand it to host.answer later.
		String request = host.invoke(1, null);
		host.screen(UserAgreeFragment.class);
		// The toggle is found by class because it has no text to search by, and the first match is
		// the one clicked before the start text.
		host.click(host.views(ToggleButton.class, null).get(0));
		host.click("Agree and start");
		return request;
	}

	/**
	 * The whole answer is the failure message, so a refusal shows its own return code when the
	 * first check fails.
	 */
	static void assertLoggedIn(JSONObject login, PlatformServer.Account a) throws Exception {
		assertEquals(login.toString(), 0, login.getInt("return_code"));
		JSONObject info = login.getJSONObject("login_info");
		assertEquals(a.memberNo, info.getLong("member_no"));
		assertEquals(a.type, info.getInt("account_type"));
	}

	/** From the terms to the e-mail login form. */
	String toLoginForm() {
		String request = agreeToTerms();
		host.screen(StartFragment.class);
		// After the terms, rlStove on the start screen opens the e-mail form, which host.screen
		// confirms before returning.
		host.click(field("rlStove"));
		host.screen(LoginFragment.class);
		return request;
	}

	@Test
	public void loginAndJoinFormsCheckTheirFieldsAndShowTheServersRefusals() throws Exception {
		// A known account lets the wrong-password refusal be told apart from the unknown-address
		// one.
		PlatformServer.addAccount(1, "player@example.com", "abcd1234");
		toLoginForm();
		View confirm = field("btConfirm");
		// Confirm starts disabled and stays so for an address without a full domain
		// ("player@example") and for an empty password.
		assertFalse(confirm.isEnabled());
		host.type("player@example", "abcd1234");
		assertFalse("invalid e-mail", confirm.isEnabled());
		host.type("player@example.com", "");
		assertFalse("empty password", confirm.isEnabled());

		// An unknown address gets a dialog; only its appearance is checked, not its text.
		host.type("nobody@example.com", "abcd1234");
		host.click(confirm);
		AlertDialog unknown = host.dialog(null);
		host.press(unknown, DialogInterface.BUTTON_POSITIVE);
		host.type("player@example.com", "wrong1234");
		host.click(confirm);
		// The earlier dialog is handed to host.dialog, which the tests use to get the next dialog
		// after it; here it must carry the wrong-password text.
		AlertDialog wrong = host.dialog(unknown);
		assertEquals("Wrong password.", GameHost.message(wrong));
		host.press(wrong, DialogInterface.BUTTON_POSITIVE);

		host.click(field("btJoin"));
		host.screen(JoinFragment.class);
		// Join takes the address and the password twice; "abcd1235" against "abcd1234" keeps
		// confirm disabled.
		host.type("player@example.com", "abcd1234", "abcd1235");
		assertFalse("passwords differ", field("btConfirm").isEnabled());
		host.type("player@example.com", "abcd1234", "abcd1234");
		// The address already exists, so joining ends in a dialog, and after it the login form
		// returns with the address filled in.
		host.click(field("btConfirm"));
		host.press(host.dialog(wrong), DialogInterface.BUTTON_POSITIVE);
		LoginFragment login = host.screen(LoginFragment.class);
		assertEquals("player@example.com", host.views(StoveEditText.class, null).get(0).getText().toString());
		// No message to the game may carry api_id 1: neither the refusals nor the failed join
		// answered the login request.
		for (String m : host.messages) {
			assertFalse(m, m.contains("\"api_id\":1"));
		}
	}

	@Test
	public void joiningWithANewEmailAccountLogsIn() throws Exception {
		// No account is seeded, so the join creates the only one, which iterator().next() then
		// picks.
		String request = toLoginForm();
		host.click(field("btJoin"));
		host.screen(JoinFragment.class);
		host.type("new@example.com", "abcd1234", "abcd1234");
		host.click(field("btConfirm"));
		JSONObject login = host.answer(request);
		PlatformServer.Account a = PlatformServer.accounts.values().iterator().next();
		assertEquals("new@example.com", a.memberId);
		assertLoggedIn(login, a);
	}

	@Test
	public void facebookLoginJoinsOnFirstUse() throws Exception {
		// No account is seeded; the first Facebook login creates one of type 2 with the member id
		// the test expects.
		String request = agreeToTerms();
		host.screen(StartFragment.class);
		host.click(field("btnFacebook"));
		JSONObject login = host.answer(request);
		PlatformServer.Account a = PlatformServer.accounts.values().iterator().next();
		assertEquals(2, a.type);
		assertEquals("100000000000001", a.memberId);
		assertLoggedIn(login, a);
		// A current Facebook token exists after login and is gone after api 2, so api 2 also signs
		// out of Facebook.
		assertNotNull(com.facebook.AccessToken.getCurrentAccessToken());
		assertEquals(0, host.call(2, null).getInt("return_code"));
		assertNull("signed out of Facebook", com.facebook.AccessToken.getCurrentAccessToken());
	}

	@Test
	public void googleLoginAsksForTheAccountsPermissionAndJoinsOnFirstUse() throws Exception {
		String request = agreeToTerms();
		host.screen(StartFragment.class);
		host.click(field("rlGoogle"));
		// Granting GET_ACCOUNTS lets the Google login go on to the answer, which creates an
		// account of type 9 keyed by the e-mail.
		host.answerPermission(android.Manifest.permission.GET_ACCOUNTS, true);
		JSONObject login = host.answer(request);
		PlatformServer.Account a = PlatformServer.accounts.values().iterator().next();
		assertEquals(9, a.type);
		assertEquals("player@example.com", a.memberId);
		assertLoggedIn(login, a);
	}

	/** E-mail login from the start screen to the game. */
	JSONObject emailLogin(String request, String id, String password) {
		// Expects the start screen to be showing; unlike toLoginForm it does not pass the terms
		// itself.
		host.click(field("rlStove"));
		host.screen(LoginFragment.class);
		host.type(id, password);
		host.click(field("btConfirm"));
		return host.answer(request);
	}

	// ---- tests ----------------------------------------------------------------------------------

	@Test
	public void emailLoginAfterTheTermsReachesTheGameAndTheNextLaunchLogsInAlone() throws Exception {
		PlatformServer.Account a = PlatformServer.addAccount(1, "player@example.com", "abcd1234");
		String request = agreeToTerms();
		host.screen(StartFragment.class);
		host.click(field("rlStove"));
		host.screen(LoginFragment.class);
		host.type("player@example.com", "abcd1234");
		host.click(field("btConfirm"));
		assertLoggedIn(host.answer(request), a);
		// Api 7 with a character number must succeed once the login is answered.
		assertEquals(0, host.call(7, "{\"character_no\":1}").getInt("return_code"));

		// Quitting and building a new GameHost acts as a fresh launch; the stored login carries
		// over, so api 1 answers through host.call with the same account and no clicks.
		host.quit();
		host = new GameHost();
		assertEquals(0, host.call(0, GameHost.INIT).getInt("return_code"));
		assertLoggedIn(host.call(1, null), a);
		assertEquals(0, host.call(7, "{\"character_no\":1}").getInt("return_code"));
	}

	@Test
	public void guestLoginFromTheStartScreenAndAgainByApi16WithTheGuestFile() throws Exception {
		String request = agreeToTerms();
		host.screen(StartFragment.class);
		// The guest entry opens a confirm dialog; its positive button logs in as a new account of
		// type 0.
		host.press(host.clickForDialog(field("tvGuest")), DialogInterface.BUTTON_POSITIVE);
		JSONObject login = host.answer(request);
		PlatformServer.Account guest = PlatformServer.accounts.values().iterator().next();
		assertEquals(0, guest.type);
		assertLoggedIn(login, guest);
		// The guest login leaves a guest file behind, which the api 16 login below relies on.
		assertTrue(com.fenvozo.stovesdkcore.data.StoveFile.existGuestInfo());

		assertEquals(0, host.call(2, null).getInt("return_code"));
		// After api 2 auto-login is off, so api 16 shows the terms again instead of answering at
		// once.
		assertFalse(com.fenvozo.stovesdk.plugin.StoveSDKPluginActivity.getAutoLoginStatus());
		String guestRequest = host.invoke(16, null);
		host.screen(UserAgreeFragment.class);
		host.click(host.views(ToggleButton.class, null).get(0));
		host.click("Agree and start");
		// Storage permission is granted during the guest re-login, before its answer is read.
		host.answerPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		assertLoggedIn(host.answer(guestRequest), guest);
		// Still one account: the guest file led back to the same guest rather than to a new one.
		assertEquals(1, PlatformServer.accounts.size());
	}

	@Test
	public void oneTapLoginWithARecentAccountAndDeletingItsRow() throws Exception {
		PlatformServer.Account a = PlatformServer.addAccount(1, "player@example.com", "abcd1234");
		String request = agreeToTerms();
		host.screen(StartFragment.class);
		assertLoggedIn(emailLogin(request, "player@example.com", "abcd1234"), a);
		assertEquals(0, host.call(2, null).getInt("return_code"));
		assertTrue("the server forgot the session", PlatformServer.tokens.isEmpty());

		// The earlier e-mail login left a recent-account row, so this launch shows
		// EasyLoginFragment instead of the start screen.
		request = agreeToTerms();
		host.screen(com.fenvozo.stovesdk.fragment.EasyLoginFragment.class);
		// The row is the parent of the TextView showing the address; clicking it logs in without
		// typing a password.
		host.click((View) host.views(TextView.class, "player@example.com").get(0).getParent());
		assertLoggedIn(host.answer(request), a);
		assertEquals(0, host.call(2, null).getInt("return_code"));

		agreeToTerms();
		host.screen(com.fenvozo.stovesdk.fragment.EasyLoginFragment.class);
		View row = (View) host.views(TextView.class, "player@example.com").get(0).getParent();
		// The first Button found is taken as the row's delete button; the assertion checks it sits
		// inside that same row.
		View delete = host.views(android.widget.Button.class, null).get(0);
		assertTrue(delete.getParent() == row);
		host.press(host.clickForDialog(delete), DialogInterface.BUTTON_POSITIVE);
		// settle lets the deletion finish before the stored recent-login count is read; with no
		// rows left the start screen shows.
		host.settle();
		assertEquals(0, com.fenvozo.stovesdkcore.data.StoveFile.getRecentLoginInfoCount());
		host.screen(StartFragment.class);
	}

	@Test
	public void noticeAndBanInTheServersAnswerStopTheLoginWithTheirScreens() throws Exception {
		// With a notice set on the server, api 1 shows NoticeFragment; closing it answers the
		// login with 39004 instead of a login.
		PlatformServer.setNotice(1, "Maintenance", "Back soon");
		String request = host.invoke(1, null);
		host.screen(com.fenvozo.stovesdk.fragment.NoticeFragment.class);
		host.click(host.byId("36c3b7d2c6ef8cd9ffac8e54b49acf19"));
		assertEquals(39004, host.answer(request).getInt("return_code"));

		// The next setNotice call leads api 1 to BanFragment, and closing it answers with 39009.
		PlatformServer.setNotice(2, "Restricted", "x|cheating|7 days");
		request = host.invoke(1, null);
		host.screen(com.fenvozo.stovesdk.fragment.BanFragment.class);
		host.click(host.byId("958a13f2c9d112f24bbccb29103a9286"));
		assertEquals(39009, host.answer(request).getInt("return_code"));
	}

	@Test
	public void cancellingAnOptionalUpdateGoesOnLoggingIn() throws Exception {
		PlatformServer.Account a = PlatformServer.addAccount(1, "player@example.com", "abcd1234");
		// An update to 2.0.0 is offered before the terms; cancelling it goes on to the terms and
		// the normal e-mail login.
		PlatformServer.setUpdate(1, "2.0.0");
		String request = host.invoke(1, null);
		host.screen(com.fenvozo.stovesdk.fragment.UpdateFragment.class);
		host.click(field("btCancel"));
		host.screen(UserAgreeFragment.class);
		host.click(host.views(ToggleButton.class, null).get(0));
		host.click("Agree and start");
		host.screen(StartFragment.class);
		assertLoggedIn(emailLogin(request, "player@example.com", "abcd1234"), a);
	}

	@Test
	public void aDormantAccountWakesUpAndLogsIn() throws Exception {
		PlatformServer.Account a = PlatformServer.addAccount(1, "player@example.com", "abcd1234");
		a.dormant = true;
		String request = toLoginForm();
		host.type("player@example.com", "abcd1234");
		// For a dormant account, confirm brings a dialog; accepting it logs in and clears the
		// dormant flag on the server account.
		host.press(host.clickForDialog(field("btConfirm")), DialogInterface.BUTTON_POSITIVE);
		assertLoggedIn(host.answer(request), a);
		assertFalse(a.dormant);
	}

	@Test
	public void anExpiredTokenIsRefreshedAndTheCallRetried_UnregisterForgetsTheAccount() throws Exception {
		PlatformServer.Account a = PlatformServer.addAccount(1, "player@example.com", "abcd1234");
		String request = agreeToTerms();
		host.screen(StartFragment.class);
		assertLoggedIn(emailLogin(request, "player@example.com", "abcd1234"), a);
		assertEquals(0, host.call(7, "{\"character_no\":1}").getInt("return_code"));
		// Runs once per error code: clearing the server's tokens with tokenErrorCode set fails the
		// old token, yet api 10 still answers 0 with the account's game token and the server then
		// holds exactly one token.
		for (int code : new int[] {90001, 11236}) {
			PlatformServer.tokenErrorCode = code;
			PlatformServer.tokens.clear();
			JSONObject token = host.call(10, null);
			assertEquals(0, token.getInt("return_code"));
			assertEquals(a.gameAccessToken, token.getString("game_access_token"));
			assertEquals(1, PlatformServer.tokens.size());
		}
		// Api 3 removes the account from the server and turns auto-login off.
		assertEquals(0, host.call(3, null).getInt("return_code"));
		assertFalse(PlatformServer.accounts.containsKey(a.memberNo));
		assertFalse(com.fenvozo.stovesdk.plugin.StoveSDKPluginActivity.getAutoLoginStatus());
	}

	@Test
	public void theScreenAsksForTheRuntimePermissionsOnResume() throws Exception {
		// Each of the four permissions is marked as needing a rationale; opening the terms screen
		// must then request all four, in this order, in its last request.
		org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		String[] perms = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_CONTACTS,
				android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE};
		for (String p : perms) {
			pm.setShouldShowRequestPermissionRationale(p, true);
		}
		host.invoke(1, null);
		host.screen(UserAgreeFragment.class);
		assertEquals(java.util.Arrays.asList(perms), java.util.Arrays.asList(
				org.robolectric.Shadows.shadowOf(host.top()).getLastRequestedPermission().requestedPermissions));
	}

	@Test
	public void findPasswordSendsTheMailOnlyForAKnownAccount() throws Exception {
		PlatformServer.addAccount(1, "player@example.com", "abcd1234");
		toLoginForm();
		host.click(field("tvFindPw"));
		host.screen(com.fenvozo.stovesdk.fragment.FindPasswordFragment.class);
		host.type("nobody@example.com");
		// The unknown-address dialog and the sent dialog must differ in text; after the sent one
		// the login form shows again.
		AlertDialog unknown = host.clickForDialog(field("btnConfirm"));
		host.press(unknown, DialogInterface.BUTTON_POSITIVE);
		host.type("player@example.com");
		AlertDialog sent = host.clickForDialog(field("btnConfirm"));
		assertFalse(GameHost.message(sent).equals(GameHost.message(unknown)));
		host.press(sent, DialogInterface.BUTTON_POSITIVE);
		host.screen(LoginFragment.class);
	}

	/** The first answer to api 1 after the first seen messages, for a login the SDK started itself (its request id is the SDK's own). */
	JSONObject loginAfter(final int seen) {
		// A one-element array lets the anonymous Callable hand back its result, since the locals
		// it captures must be final.
		final JSONObject[] login = new JSONObject[1];
		// host.until repeats the check until it returns true.
		host.until(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// Scans only messages from index seen on, so answers to earlier logins are
				// skipped, and stops at the first one whose api_id is 1; -1 stands in for messages
				// without an api_id.
				for (int i = seen; i < host.messages.size() && login[0] == null; i++) {
					JSONObject o = GameHost.json(host.messages.get(i));
					login[0] = o.optInt("api_id", -1) == 1 ? o : null;
				}
				return login[0] != null;
			}
		});
		return login[0];
	}

	@Test
	public void anAutoLoginAnsweredDormantShowsTheSleepScreenWhoseRefusalLogsOutAndWakeUpLogsIn() throws Exception {
		PlatformServer.Account a = PlatformServer.addAccount(1, "player@example.com", "abcd1234");
		a.dormant = true;
		// refused: the stored session goes and the account sleeps on
		com.fenvozo.stovesdkcore.data.StoveShare.setLoginRefreshToken(RuntimeEnvironment.getApplication(), a.refreshToken);
		// A stored refresh token makes api 1 log in alone; that meets the dormant account and
		// opens a FragmentAlert, whose negative button is pressed.
		host.invoke(1, null);
		host.press((AlertDialog) host.screen(com.fenvozo.stovesdkcore.utils.StoveUtils.FragmentAlert.class).getDialog(), DialogInterface.BUTTON_NEGATIVE);
		// Refusing closes every SDK screen as well.
		assertTrue(host.screens.isEmpty());
		assertNull(com.fenvozo.stovesdkcore.data.StoveShare.getLoginRefreshToken(RuntimeEnvironment.getApplication()));
		assertTrue(a.dormant);
		// woken up
		com.fenvozo.stovesdkcore.data.StoveShare.setLoginRefreshToken(RuntimeEnvironment.getApplication(), a.refreshToken);
		// The same stored token again, but this time the alert is accepted.
		host.invoke(1, null);
		// The top activity's intent must ask StoveUI for the sleep screen.
		assertEquals(com.fenvozo.stovesdk.StoveUI.SUI_SLEEP, host.top().getIntent().getIntExtra(com.fenvozo.stovesdk.StoveUI.SUI_NUMBER, 0));
		// The message count is taken before waking, so loginAfter reads only the login answer that
		// follows.
		int seen = host.messages.size();
		AlertDialog sleep = (AlertDialog) host.screen(com.fenvozo.stovesdkcore.utils.StoveUtils.FragmentAlert.class).getDialog();
		assertTrue(sleep.isShowing());
		host.press(sleep, DialogInterface.BUTTON_POSITIVE);
		assertFalse(a.dormant);
		assertLoggedIn(loginAfter(seen), a);
		assertTrue(host.screens.isEmpty());
	}

	/** The server's SMS policy counts on a Korean device only. */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "ko-rKR")
	public void theSmsRowOnTheTermsAsksForThePhoneStateAndTheConsentReachesTheServer() throws Exception {
		// The host is rebuilt after smsAdPolicyYn is set, so the new init reads the SMS policy.
		PlatformServer.Account a = PlatformServer.addAccount(1, "player@example.com", "abcd1234");
		host.quit();
		PlatformServer.smsAdPolicyYn = "Y";
		host = new GameHost();
		assertEquals(0, host.call(0, GameHost.INIT).getInt("return_code"));
		// Gives the shadow telephony a line number for the SDK to read once READ_PHONE_STATE is
		// granted.
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class)).setLine1Number("01012345678");
		String request = agreeToTerms();
		// Refusing the phone-state request leaves the terms screen up and the stored SMS flag at
		// N.
		host.answerPermission(android.Manifest.permission.READ_PHONE_STATE, false);
		host.screen(UserAgreeFragment.class);
		assertEquals("refused: nothing stored", "N", com.fenvozo.stovesdkcore.data.StoveShare.getSmsYn(RuntimeEnvironment.getApplication()));
		host.click("Agree and start");
		// Granting it on the start click stores the phone number and the consent; the login then
		// sends the consent, so the server account ends with smsYn Y.
		host.answerPermission(android.Manifest.permission.READ_PHONE_STATE, true);
		host.screen(StartFragment.class);
		assertEquals("01012345678", com.fenvozo.stovesdkcore.data.StoveShare.getMyPhoneNumber(RuntimeEnvironment.getApplication()));
		assertLoggedIn(emailLogin(request, "player@example.com", "abcd1234"), a);
		assertEquals("Y", a.smsYn);
	}

	@Test
	public void logoutAndUnregisterSignOutOfFacebookAndGoogle() throws Exception {
		String request = agreeToTerms();
		host.screen(StartFragment.class);
		host.click(field("btnFacebook"));
		assertEquals(0, host.answer(request).getInt("return_code"));
		assertNotNull(com.facebook.AccessToken.getCurrentAccessToken());
		// Api 3 on the Facebook account also clears the Facebook token.
		assertEquals(0, host.call(3, null).getInt("return_code"));
		assertNull("signed out of Facebook", com.facebook.AccessToken.getCurrentAccessToken());

		// A type 9 account with no password, for the Google login.
		PlatformServer.Account a = PlatformServer.addAccount(9, "player@example.com", null);
		for (int api : new int[] {2, 3}) {
			// The person picked the Google account in an earlier session; the game logs in alone.
			com.google.android.gms.common.api.LocalGoogleAccount.choose();
			// Each pass logs in alone with the stored refresh token and then ends the session with
			// api 2 or api 3; both must leave no chosen Google account.
			com.fenvozo.stovesdkcore.data.StoveShare.setLoginRefreshToken(RuntimeEnvironment.getApplication(), a.refreshToken);
			assertLoggedIn(host.call(1, null), a);
			assertEquals(0, host.call(api, null).getInt("return_code"));
			assertNull("signed out of Google after api " + api, com.google.android.gms.common.api.LocalGoogleAccount.chosenEmail());
		}
		// The Facebook account went with the first api 3 and the Google one with the api 3 pass,
		// so none remain.
		assertTrue(PlatformServer.accounts.isEmpty());
	}

	@Test
	public void oneTapLoginWithARevokedTokenDropsTheRow() throws Exception {
		PlatformServer.Account a = PlatformServer.addAccount(1, "player@example.com", "abcd1234");
		String request = agreeToTerms();
		host.screen(StartFragment.class);
		assertLoggedIn(emailLogin(request, "player@example.com", "abcd1234"), a);
		assertEquals(0, host.call(2, null).getInt("return_code"));
		// The server's refresh token changes, so the token stored with the recent-account row no
		// longer matches.
		a.refreshToken = "revoked-elsewhere";

		request = agreeToTerms();
		host.screen(com.fenvozo.stovesdk.fragment.EasyLoginFragment.class);
		// Clicking the row brings a dialog instead of a login; accepting it deletes the row and
		// returns to the start screen.
		AlertDialog revoked = host.clickForDialog((View) host.views(TextView.class, "player@example.com").get(0).getParent());
		host.press(revoked, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, com.fenvozo.stovesdkcore.data.StoveFile.getRecentLoginInfoCount());
		host.screen(StartFragment.class);
		// The login stays unanswered: host.answer with 0 gives null.
		assertNull(host.answer(request, 0));
	}
}
