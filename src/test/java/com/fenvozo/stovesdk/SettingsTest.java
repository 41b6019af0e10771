package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ToggleButton;

import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.fragment.GameListFragment;
import com.fenvozo.stovesdk.fragment.SettingBlockFragment;
import com.fenvozo.stovesdk.fragment.SettingFragment;
import com.fenvozo.stovesdk.fragment.SmallWebViewFragment;
import com.fenvozo.stovesdk.fragment.TermsInSettingFragment;
import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.data.StoveShare;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.concurrent.Callable;

import platform.PlatformServer;

/** The settings screen (api 4, ui_num 4) and every row it builds. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static final String INIT = "{\"portrait_x\":10,\"portrait_y\":10,\"landscape_x\":10,\"landscape_y\":10}";

	GameHost host;
	PlatformServer.Account account;
	Fragment settings;
	String settingsId;

	@Before
	public void start() {
		PlatformServer.reset();
		host = new GameHost();
	}

	@After
	public void quit() {
		host.quit();
	}

	/** Logs in as a previous session left it, then opens the settings screen. */
	void openSettings(int type) throws Exception {
		login(type);
		open();
	}

	void login(int type) throws Exception {
		account = PlatformServer.addAccount(type, type == 0 ? null : "user@mail.example", type == 0 ? null : "pass1234");
		StoveShare.setLoginRefreshToken(RuntimeEnvironment.getApplication(), account.refreshToken);
		call(0, INIT);
		call(1, null);
		assertEquals(host.messages.toString(), 0, answer().getInt("return_code"));
		call(7, "{\"character_no\":1}");
		assertTrue(Stove.isLogin());
	}

	void open() {
		settingsId = host.invoke(4, "{\"ui_num\":4}");
		assertTrue(host.top() instanceof StoveActivity);
		settings = host.fragment();
		assertTrue(settings instanceof SettingFragment);
	}

	void call(int api, String json) {
		final int before = host.messages.size();
		host.invoke(api, json);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return host.messages.size() > before;
			}
		});
	}

	/** Settles until the condition holds (a slow first connection may answer after settle() gave up). */
	void until(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call() && System.currentTimeMillis() < end) {
				host.settle();
			}
			assertTrue(condition.call());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	JSONObject answer() throws Exception {
		String last = host.last();
		return new JSONObject(last.substring(last.indexOf(' ') + 1));
	}

	/** A person's tap, a second after the last one (single-click listeners drop quicker ones). */
	void click(View v) {
		ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
		assertNotNull(v);
		assertTrue(v.isShown());
		v.performClick();
		host.settle();
	}

	void click(String row) throws Exception {
		click((View) field(settings, row));
	}

	void answerDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		host.settle();
	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void consentsAreReadAndSetOnTheServerAndCloseReportsFour() throws Exception {
		login(1);
		// The SMS ad policy as init keeps it on a Korean device (where auto login would first ask
		// the member for that consent).
		Stove.setCompanyInfo(Stove.getCompanyImageUrl(), Stove.getCompanyName(), Stove.getCompanyId(), "Y");
		account.pushYn = "Y";
		open();
		final ToggleButton sms = (ToggleButton) field(settings, "mTbSmsAgree");
		final ToggleButton push = (ToggleButton) field(settings, "mTbPushAgree");
		final ToggleButton night = (ToggleButton) field(settings, "mTbGameAgree");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return push.isChecked();
			}
		});
		assertTrue(sms.isShown() && push.isShown() && night.isShown());
		assertFalse(sms.isChecked());
		assertFalse(night.isChecked());
		click(sms);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		click(night);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		click(push);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "Y".equals(account.smsYn) && "Y".equals(account.nightYn) && "N".equals(account.pushYn);
			}
		});
		int before = host.messages.size();
		click("vClose");
		assertFalse(host.top() instanceof StoveActivity);
		assertEquals(before + 1, host.messages.size());
		JSONObject closed = answer();
		assertEquals("Closed UI - 4", closed.getString("return_message"));
		assertEquals(settingsId, closed.getString("request_id"));
	}

	@Test
	public void logoutAndUnregisterRunOnlyAfterTheirConfirmation() throws Exception {
		openSettings(1);
		click("slLogout");
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.top() instanceof StoveActivity);
		int before = host.messages.size();
		click("slLogout");
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !(host.top() instanceof StoveActivity);
			}
		});
		JSONObject logout = new JSONObject(host.messages.get(before).substring(host.messages.get(before).indexOf(' ') + 1));
		assertEquals(0, logout.getInt("return_code"));
		assertEquals("logout", logout.getString("request_id"));
		assertFalse(Stove.isLogin());
	}

	@Test
	public void unregisterRemovesTheMemberAfterConfirmation() throws Exception {
		openSettings(1);
		click("slUnreigster");
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(PlatformServer.accounts.containsKey(account.memberNo));
		final int before = host.messages.size();
		click("slUnreigster");
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return host.messages.size() > before;
			}
		});
		JSONObject unregister = new JSONObject(host.messages.get(before).substring(host.messages.get(before).indexOf(' ') + 1));
		assertEquals(0, unregister.getInt("return_code"));
		assertEquals("unregister", unregister.getString("request_id"));
		assertFalse(PlatformServer.accounts.containsKey(account.memberNo));
	}

	@Test
	public void gamesMessageBlockAndTermsRowsOpenTheirScreens() throws Exception {
		openSettings(1);
		click("slTermsOfUse");
		Fragment terms = host.fragment();
		assertTrue(terms instanceof TermsInSettingFragment);
		click((View) field(terms, "tvService"));
		assertTrue(host.fragment() instanceof SmallWebViewFragment);
		host.top().onBackPressed();
		host.settle();
		assertTrue(host.fragment() instanceof TermsInSettingFragment);
		host.top().onBackPressed();
		host.settle();
		assertTrue(host.fragment() == settings);
		click("slMessageManagement");
		assertTrue(host.fragment() instanceof SettingBlockFragment);
		host.top().onBackPressed();
		host.settle();
		click("slGameManagement");
		// Glide adds a fragment of its own; the screen is the one in StoveActivity's frame.
		Fragment games = ((android.support.v4.app.FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(
				S.getIdsId(host.top(), Presto.getSRes("3F46201B5DF1B57E862506F6A3A06663E82B7808668FF30BC38760CC599ED209")));
		assertTrue(String.valueOf(games), games instanceof GameListFragment);
		assertTrue(games.getView().isShown());
	}
}
