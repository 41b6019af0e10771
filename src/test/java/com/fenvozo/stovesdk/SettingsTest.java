/*
 * Robolectric tests of the settings screen, driven through the shared host. Each test logs in on
 * the fake PlatformServer, invokes API 4 with ui_num 4, and taps rows that it looks up by field
 * name on the SettingFragment. Results are checked in three places: the UI stack (host.top(),
 * host.fragment()), the JSON answers collected in host.messages, and the server side, through the
 * Account the login returned and PlatformServer.accounts. Replies from the server arrive later, so
 * tests wait with host.until for a condition before asserting on it.
 */
package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.fragment.GameListFragment;
import com.fenvozo.stovesdk.fragment.RegisterFragment;
import com.fenvozo.stovesdk.fragment.SettingBlockFragment;
import com.fenvozo.stovesdk.fragment.SettingFragment;
import com.fenvozo.stovesdk.fragment.SmallWebViewFragment;
import com.fenvozo.stovesdk.fragment.TermsDetailFragment;
import com.fenvozo.stovesdk.fragment.TermsInSettingFragment;
import com.fenvozo.stovesdk.fragment.UserAgreeFragment;
import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.S;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import platform.PlatformServer;

/** The settings screen (api 4, ui_num 4), every row it builds, and the terms' detail page. */
public class SettingsTest extends GameTest {

	/**
	 * Set by login. Tests read its consent flags, memberNo, type and memberId to see what the
	 * server now holds.
	 */
	PlatformServer.Account account;
	Fragment settings;
	/**
	 * The request id returned when settings was invoked; the close answer must echo it as
	 * request_id.
	 */
	String settingsId;

	/** Logs in as a previous session left it, then opens the settings screen. */
	void openSettings(int type) {
		login(type);
		open();
	}

	/**
	 * Tests pass 1 for an email member and 0 for a guest; the register test checks that a guest's
	 * account.type is 0.
	 */
	void login(int type) {
		account = host.play(type);
		assertTrue(Stove.isLogin());
	}

	void open() {
		// API 4 with ui_num 4 returns the request id that ties this screen to its later close
		// answer.
		settingsId = host.invoke(4, "{\"ui_num\":4}");
		assertTrue(host.top() instanceof StoveActivity);
		settings = host.fragment();
		assertTrue(settings instanceof SettingFragment);
	}

	/** Taps a row of the settings screen (rows are built in code, without ids). */
	void clickRow(String row) {
		// The row is found by its field name as a string, so renaming the field in SettingFragment
		// breaks these tests at run time, not at compile time.
		host.click(GameHost.<View>field(settings, row));
	}

	void answerDialog(int button) {
		// Callers pass BUTTON_POSITIVE to confirm and BUTTON_NEGATIVE to cancel the dialog the
		// last tap raised.
		host.press(host.dialog(null), button);
	}

	@Test
	public void consentsAreReadAndSetOnTheServerAndCloseReportsFour() throws Exception {
		login(1);
		// The SMS ad policy as init keeps it on a Korean device (where auto login would first ask
		// the member for that consent).
		Stove.setCompanyInfo(Stove.getCompanyImageUrl(), Stove.getCompanyName(), Stove.getCompanyId(), "Y");
		// Push starts at Y, so the test can wait for the toggle to show the server's value and
		// later see the tap turn it to N.
		account.pushYn = "Y";
		open();
		final ToggleButton sms = GameHost.field(settings, "mTbSmsAgree");
		final ToggleButton push = GameHost.field(settings, "mTbPushAgree");
		final ToggleButton night = GameHost.field(settings, "mTbGameAgree");
		// The toggles are filled only once the consents come back from the server, so the other
		// asserts wait until push shows checked.
		host.until(new Callable<Boolean>() {
			public Boolean call() {
				return push.isChecked();
			}
		});
		assertTrue(sms.isShown() && push.isShown() && night.isShown());
		assertFalse(sms.isChecked());
		assertFalse(night.isChecked());
		// Each toggle asks for confirmation first. After the positive answers, sms and night go
		// from N to Y on the server, and push goes from Y to N.
		host.click(sms);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		host.click(night);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		host.click(push);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "Y".equals(account.smsYn) && "Y".equals(account.nightYn) && "N".equals(account.pushYn);
			}
		});
		// Closing must add exactly one message: the close answer for ui 4.
		int before = host.messages.size();
		clickRow("vClose");
		assertFalse(host.top() instanceof StoveActivity);
		assertEquals(before + 1, host.messages.size());
		JSONObject closed = host.answer();
		assertEquals("Closed UI - 4", closed.getString("return_message"));
		assertEquals(settingsId, closed.getString("request_id"));
	}

	@Test
	public void logoutAndUnregisterRunOnlyAfterTheirConfirmation() throws Exception {
		openSettings(1);
		clickRow("slLogout");
		// Cancelling the confirmation must leave settings open.
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.top() instanceof StoveActivity);
		// The logout answer is read at this index rather than as the latest message, since others
		// may follow it.
		int before = host.messages.size();
		clickRow("slLogout");
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		host.until(new Callable<Boolean>() {
			public Boolean call() {
				return !(host.top() instanceof StoveActivity);
			}
		});
		// The logout answer has return_code 0 and request_id "logout", and the session is gone
		// afterwards.
		JSONObject logout = GameHost.json(host.messages.get(before));
		assertEquals(0, logout.getInt("return_code"));
		assertEquals("logout", logout.getString("request_id"));
		assertFalse(Stove.isLogin());
	}

	@Test
	public void unregisterRemovesTheMemberAfterConfirmation() throws Exception {
		openSettings(1);
		clickRow("slUnreigster");
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		// After the negative answer the member is still on the server.
		assertTrue(PlatformServer.accounts.containsKey(account.memberNo));
		final int before = host.messages.size();
		clickRow("slUnreigster");
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		host.until(new Callable<Boolean>() {
			public Boolean call() {
				return host.messages.size() > before;
			}
		});
		// The unregister answer reports success, and the member number is no longer in the
		// server's accounts.
		JSONObject unregister = GameHost.json(host.messages.get(before));
		assertEquals(0, unregister.getInt("return_code"));
		assertEquals("unregister", unregister.getString("request_id"));
		assertFalse(PlatformServer.accounts.containsKey(account.memberNo));
	}

	@Test
	public void gamesMessageBlockAndTermsRowsOpenTheirScreens() throws Exception {
		openSettings(1);
		// The policy answer that comes after the terms screen was left is dropped.
		synchronized (PlatformServer.class) {
			// The row is clicked and left while this thread holds the PlatformServer.class lock,
			// with the main looper idled directly instead of through the host helpers.
			GameHost.<View>field(settings, "slTermsOfUse").performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			host.top().onBackPressed();
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		host.settle();
		// Opening terms again afterwards must behave normally: TermsInSettingFragment, then
		// tvService opens the small web page.
		clickRow("slTermsOfUse");
		Fragment terms = host.fragment();
		assertTrue(terms instanceof TermsInSettingFragment);
		host.click(GameHost.<View>field(terms, "tvService"));
		assertTrue(host.fragment() instanceof SmallWebViewFragment);
		host.top().onBackPressed();
		host.settle();
		assertTrue(host.fragment() instanceof TermsInSettingFragment);
		host.top().onBackPressed();
		host.settle();
		// Two backs must return to the same settings fragment instance, not a new one.
		assertTrue(host.fragment() == settings);
		clickRow("slMessageManagement");
		assertTrue(host.fragment() instanceof SettingBlockFragment);
		host.top().onBackPressed();
		host.settle();
		clickRow("slGameManagement");
		// Glide adds a fragment of its own; the screen is the one in StoveActivity's frame.
		Fragment games = ((android.support.v4.app.FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(
				S.getIdsId(host.top(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")));
		// If the check fails, the message prints whatever fragment was found.
		assertTrue(String.valueOf(games), games instanceof GameListFragment);
		assertTrue(games.getView().isShown());
		host.top().onBackPressed();
		host.settle();
		// Service terms are reopened so that the rebuild happens two screens deep.
		clickRow("slTermsOfUse");
		host.click(GameHost.<View>field(host.fragment(), "tvService"));
		// The system rebuilding the screen (a restored process) starts it again at settings.
		host.screens.get(host.screens.size() - 1).recreate();
		assertTrue(host.fragment() instanceof SettingFragment);
	}

	@Test
	public void guestRegistersAsAnEmailMemberFromItsRowAndAnIdInUseIsRefused() throws Exception {
		// An email member already exists on the server, so registering with that id must be
		// refused.
		PlatformServer.addAccount(1, "taken@example.com", "secret123");
		openSettings(0);
		clickRow("slRegisterRegular");
		RegisterFragment register = host.screen(RegisterFragment.class);
		assertTrue(GameHost.<View>field(register, "vBack").isShown());
		// The password fields ask the keyboard for a text password.
		assertEquals(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD,
				GameHost.<TextView>field(register, "etPassword").getInputType() & (android.text.InputType.TYPE_MASK_CLASS | android.text.InputType.TYPE_MASK_VARIATION));
		host.type("taken@example.com", "newpass123", "newpass123");
		host.click(GameHost.<View>field(register, "btConfirm"));
		AlertDialog inUse = host.dialog(null);
		// The dialog must show the id-in-use string resource; the refusal leaves the guest's type
		// at 0.
		assertEquals(S.getString(host.top(), Presto.getSRes("92A3495845E3307B3134F0C9685E38F9499927FDB78AD0F1B453E462619C1FC5EE3268D035FC6C1F5CDF48909578ABCF")), GameHost.message(inUse));
		host.press(inUse, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, account.type);
		// The register answer is read at this index; it comes before the close answer.
		int before = host.messages.size();
		host.type("new@example.com");
		host.click(GameHost.<View>field(register, "btConfirm"));
		host.until(new Callable<Boolean>() {
			public Boolean call() {
				return !(host.top() instanceof StoveActivity);
			}
		});
		// The register answer arrives unrequested: it has ui_num 11 and no request_id, and
		// register_info holds the new id with account_type 1.
		JSONObject registered = GameHost.json(host.messages.get(before));
		assertEquals(0, registered.getInt("return_code"));
		assertEquals(11, registered.getInt("ui_num"));
		assertFalse(registered.has("request_id"));
		assertEquals("new@example.com", registered.getJSONObject("register_info").getString("member_id"));
		assertEquals(1, registered.getJSONObject("register_info").getInt("account_type"));
		// Both the server account and the SDK's stored account type now say 1.
		assertEquals(1, account.type);
		assertEquals("new@example.com", account.memberId);
		assertEquals(1, Stove.getAccountType());
		// Registering also closes settings, so a close answer for ui 4 follows, echoing
		// settingsId.
		JSONObject closed = host.answer();
		assertEquals("Closed UI - 4", closed.getString("return_message"));
		assertEquals(settingsId, closed.getString("request_id"));
	}

	/** The terms' detail page; the code opens it from the first launch's terms screen (settings use SmallWebViewFragment). */
	@Test
	public void termsDetailShowsItsTitleAndPageAndOkGoesBack() throws Exception {
		// Init, then API 1, which opens the first-launch terms screen (UserAgreeFragment).
		host.call(0, GameHost.INIT);
		host.invoke(1, null);
		host.screen(UserAgreeFragment.class);
		// Taps the first Button whose text equals the given string resource.
		host.click(host.views(Button.class, S.getString(host.top(), Presto.getSRes("F8B9B4717A4304B2A5B4004F5B20320920C88BC05E9BE47B5AEF48578970B713"))).get(0));
		TermsDetailFragment detail = host.screen(TermsDetailFragment.class);
		String title = S.getString(host.top(), Presto.getSRes("1C48A7B6F05C9789798BC0AD1328B64F5DB8850F2869FC0C4FEDF3F9C5FE898A"));
		// The detail page must show a TextView with the title string.
		assertFalse(GameHost.collect(detail.getView(), TextView.class, title, new ArrayList<TextView>()).isEmpty());
		WebView page = GameHost.field(detail, "wbService");
		assertTrue(page.isShown());
		// The web view loads the terms-of-use URL formatted with the game id.
		assertEquals(String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE, OnlineSetting.getInstance().getGameId()),
				shadowOf(page).getLastLoadedUrl());
		// tvBack returns to the first-launch terms screen.
		host.click(GameHost.<View>field(detail, "tvBack"));
		host.screen(UserAgreeFragment.class);
	}
}
