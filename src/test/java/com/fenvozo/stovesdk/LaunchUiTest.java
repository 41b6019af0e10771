package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.fragment.ExitPopupFragment;
import com.fenvozo.stovesdk.fragment.PopupNoticeFragment;
import com.fenvozo.stovesdk.fragment.RegisterFragment;
import com.fenvozo.stovesdk.fragment.WebViewFragment;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.utils.S;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import platform.PlatformServer;

/** Launch UI (api 4): each screen a ui_num opens, what it does and its close report. */
@RunWith(RobolectricTestRunner.class)
public class LaunchUiTest {

	static final String INIT = "{\"portrait_x\":10,\"portrait_y\":10,\"landscape_x\":10,\"landscape_y\":10}";

	GameHost host;
	PlatformServer.Account account;

	@Before
	public void start() {
		PlatformServer.reset();
		host = new GameHost();
	}

	@After
	public void quit() {
		host.quit();
	}

	/** Logs in as a previous session left it: a stored refresh token, then init, auto login and set character. */
	void login(int type) throws Exception {
		account = PlatformServer.addAccount(type, type == 0 ? null : "user@mail.example", type == 0 ? null : "pass1234");
		StoveShare.setLoginRefreshToken(RuntimeEnvironment.getApplication(), account.refreshToken);
		call(0, INIT);
		call(1, null);
		assertEquals(host.messages.toString(), 0, answer().getInt("return_code"));
		call(7, "{\"character_no\":1}");
		assertEquals(0, answer().getInt("return_code"));
		assertTrue(Stove.isLogin());
	}

	/** The game's call; waits for its answer, which a slow first connection may bring after settle() gave up. */
	String call(int api, String json) {
		int before = host.messages.size();
		String id = host.invoke(api, json);
		awaitMessages(before + 1);
		return id;
	}

	void awaitMessages(int count) {
		long end = System.currentTimeMillis() + 20000;
		while (host.messages.size() < count && System.currentTimeMillis() < end) {
			host.settle();
		}
	}

	JSONObject answer() throws Exception {
		return json(host.last());
	}

	static JSONObject json(String message) throws Exception {
		return new JSONObject(message.substring(message.indexOf(' ') + 1));
	}

	/** The game's messages since index from, as JSON. */
	List<JSONObject> since(int from) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = from; i < host.messages.size(); i++) {
			out.add(json(host.messages.get(i)));
		}
		return out;
	}

	String launch(int ui) {
		return launch(ui, "{\"ui_num\":" + ui + "}");
	}

	View view(String hex) {
		View v = host.top().findViewById(S.getIdsId(host.top(), Presto.getSRes(hex)));
		assertNotNull(hex, v);
		return v;
	}

	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = find(((ViewGroup) root).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** A person's tap, a second after the last one (single-click listeners drop quicker ones). */
	void click(View v) {
		org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
		assertTrue(v.isShown());
		v.performClick();
		host.settle();
	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void webPagesLoadTheirUrlWithTheSessionAndCloseReportsTheirNumber() throws Exception {
		login(1);
		String[][] pages = {{"1", "URL_SDKWEB_EVENT"}, {"2", "URL_SDKWEB_FAQ"}, {"3", "URL_SDKWEB_GAMENEWS"},
				{"5", "URL_SDKWEB_INQUIRY"}, {"6", "URL_SDKWEB_COUPON"}, {"12", "URL_SDKWEB_FREECHARGE"}, {"13", "URL_SDKWEB_INVITE"}};
		for (String[] page : pages) {
			int ui = Integer.parseInt(page[0]);
			String id = launch(ui);
			assertTrue(host.top() instanceof StoveActivity);
			assertTrue(host.fragment() instanceof WebViewFragment);
			for (String nav : new String[] {"9BC1D5B5F4463E4597525CF396B07803", "57AA7ACD45FE4532AF38784AA070D25C",
					"24CAEBFB042ACB069AE685B737166EB0", "3204762DEDCA04215A0BD085766F835B", "C3A5D1E6C86578E72117C933702D315A"}) {
				assertTrue(view(nav).isShown());
			}
			WebView web = (WebView) view("FF105EC0C48DF357C9DED3B56C2953CF");
			String url = (String) StoveURL.class.getField("STOVE_SERVER_" + page[1]).get(null);
			assertEquals(url, shadowOf(web).getLastLoadedUrl());
			Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
			assertEquals(Stove.getAccessToken(host.top()), headers.get("Authorization"));
			assertEquals("1", headers.get("character_no"));
			if (ui == 1) {
				// A link of the page hands its parameters to the game.
				WebViewClient client = shadowOf(web).getWebViewClient();
				assertTrue(client.shouldOverrideUrlLoading(web, "palmple://webgamenotice?page=event&game_id=G1"));
				JSONObject notice = answer();
				assertEquals("event", notice.getString("page"));
				assertEquals("G1", notice.getString("game_id"));
			}
			int before = host.messages.size();
			view("3204762DEDCA04215A0BD085766F835B").performClick();
			host.settle();
			assertFalse(host.top() instanceof StoveActivity);
			JSONObject closed = answer();
			assertEquals(host.messages.toString(), before + 1, host.messages.size());
			assertEquals(0, closed.getInt("return_code"));
			assertEquals("Closed UI - " + ui, closed.getString("return_message"));
			assertEquals(id, closed.getString("request_id"));
			assertEquals(4, closed.getInt("api_id"));
		}
	}

	@Test
	public void exitPopupExitAnswersMinusOneAndCloseAnswersZero() throws Exception {
		login(1);
		for (String button : new String[] {"vExitGame", "vClose"}) {
			String id = launch(7);
			Fragment f = host.fragment();
			assertTrue(f instanceof ExitPopupFragment);
			WebView web = (WebView) field(f, "webView");
			assertEquals(StoveURL.STOVE_SERVER_URL_SDKWEB_EXITPOPUP, shadowOf(web).getLastLoadedUrl());
			assertEquals(Stove.getAccessToken(host.top()), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
			assertTrue(((View) field(f, "vMoreGame")).isShown());
			int before = host.messages.size();
			click((View) field(f, button));
			assertFalse(host.top() instanceof StoveActivity);
			assertEquals(host.messages.toString(), before + 1, host.messages.size());
			JSONObject closed = answer();
			assertEquals(button.equals("vExitGame") ? -1 : 0, closed.getInt("return_code"));
			assertEquals("Closed UI - 7", closed.getString("return_message"));
			assertEquals(7, closed.getInt("ui_num"));
			assertEquals(id, closed.getString("request_id"));
		}
	}

	@Test
	public void popupNoticesShowInOrderOneAfterAnotherAndNotTodayIsRemembered() throws Exception {
		login(1);
		PlatformServer.addPopupNotice("N2", 2, null);
		PlatformServer.addPopupNotice("N1", 1, null);
		String id = launch(8);
		// The first notice, "not today" ticked, then the second one in a new screen.
		assertEquals(PlatformServer.WEB + "/notice/popup/N1", noticeShown());
		assertEquals(Stove.getAccessToken(host.top()), shadowOf(noticeWeb()).getLastAdditionalHttpHeaders().get("Authorization"));
		click(view("C920CB84E9D5BC2D9659DF23A4CF50B2965B7E9886796E9DB80DBC38784C0ACE2904AFE34FAF425A40A3AE710EDB9EA9"));
		assertTrue(((CheckBox) view("C920CB84E9D5BC2D9659DF23A4CF50B211EBDE41E9DEC5548BA578E337C8B613")).isChecked());
		int before = host.messages.size();
		click(view("C920CB84E9D5BC2D9659DF23A4CF50B2203CD92FD71255CC242EDF7E119B6138"));
		assertEquals(PlatformServer.WEB + "/notice/popup/N2", noticeShown());
		assertEquals(before, host.messages.size());
		click(view("C920CB84E9D5BC2D9659DF23A4CF50B2203CD92FD71255CC242EDF7E119B6138"));
		assertFalse(host.top() instanceof StoveActivity);
		JSONObject closed = answer();
		assertEquals("Closed UI - 8", closed.getString("return_message"));
		assertEquals(id, closed.getString("request_id"));
		// Next time only the notice not ticked shows.
		launch(8);
		assertEquals(PlatformServer.WEB + "/notice/popup/N2", noticeShown());
		click(view("C920CB84E9D5BC2D9659DF23A4CF50B2965B7E9886796E9DB80DBC38784C0ACE2904AFE34FAF425A40A3AE710EDB9EA9"));
		click(view("C920CB84E9D5BC2D9659DF23A4CF50B2203CD92FD71255CC242EDF7E119B6138"));
		assertEquals("Closed UI - 8", answer().getString("return_message"));
		// None left to show.
		launch(8);
		assertFalse(host.top() instanceof StoveActivity);
		assertEquals("Success", answer().getString("return_message"));
		assertEquals(8, answer().getInt("ui_num"));
	}

	@Test
	public void manualPopupNoticeShowsItsPageAndWithoutParameterAnswers39002() throws Exception {
		login(1);
		PlatformServer.addPopupNotice("M1", 1, "shop");
		String id = launch(9, "{\"ui_num\":9,\"popupnotice_param\":\"shop\"}");
		assertEquals(PlatformServer.WEB + "/notice/popup/M1", noticeShown());
		assertFalse(view("C920CB84E9D5BC2D9659DF23A4CF50B2965B7E9886796E9DB80DBC38784C0ACE2904AFE34FAF425A40A3AE710EDB9EA9").isShown());
		int before = host.messages.size();
		click(view("C920CB84E9D5BC2D9659DF23A4CF50B2203CD92FD71255CC242EDF7E119B6138"));
		assertFalse(host.top() instanceof StoveActivity);
		List<JSONObject> got = since(before);
		assertEquals("Success", got.get(0).getString("return_message"));
		assertEquals("Closed UI - 9", got.get(got.size() - 1).getString("return_message"));
		assertEquals(id, got.get(0).getString("request_id"));

		id = launch(9, "{\"ui_num\":9}");
		assertFalse(host.top() instanceof StoveActivity);
		assertEquals(39002, answer().getInt("return_code"));
		assertEquals(id, answer().getString("request_id"));
	}

	String launch(int ui, String json) {
		int before = host.messages.size();
		String id = host.invoke(4, json);
		if (!(host.top() instanceof StoveActivity)) {
			awaitMessages(before + 1);
		}
		return id;
	}

	WebView noticeWeb() {
		assertTrue(host.fragment() instanceof PopupNoticeFragment);
		return (WebView) view("C920CB84E9D5BC2D9659DF23A4CF50B297DF844EC60353B75ACA45417FC03F19");
	}

	String noticeShown() {
		return shadowOf(noticeWeb()).getLastLoadedUrl();
	}

	@Test
	public void registerGuestAnswersWithTheRequestIdAndRefusesOtherAccounts() throws Exception {
		login(0);
		String id = launch(11);
		Fragment f = host.fragment();
		assertTrue(f instanceof RegisterFragment);
		assertTrue(((View) field(f, "btOtherGame")).isShown());
		((EditText) field(f, "etEmail")).setText("new@mail.example");
		((EditText) field(f, "etPassword")).setText("secret123");
		((EditText) field(f, "etPasswordConfirm")).setText("secret123");
		host.settle();
		int before = host.messages.size();
		click((View) field(f, "btConfirm"));
		awaitMessages(before + 1);
		JSONObject registered = since(before).get(0);
		assertEquals(0, registered.getInt("return_code"));
		assertEquals(id, registered.getString("request_id"));
		assertEquals(11, registered.getInt("ui_num"));
		assertEquals(1, account.type);
		assertEquals("new@mail.example", account.memberId);
		assertFalse(host.top() instanceof StoveActivity);
		assertEquals("Closed UI - 11", answer().getString("return_message"));

		// Now an e-mail account: no screen.
		before = host.messages.size();
		id = launch(11);
		assertFalse(host.top() instanceof StoveActivity);
		JSONObject refused = since(before).get(0);
		assertEquals(39002, refused.getInt("return_code"));
		assertEquals(id, refused.getString("request_id"));
	}

	@Test
	public void unsupportedNumbersAnswer39002() throws Exception {
		login(1);
		for (int ui : new int[] {1111, 1112, 1113, 77}) {
			int before = host.messages.size();
			String id = launch(ui);
			assertFalse(host.top() instanceof StoveActivity);
			JSONObject refused = since(before).get(0);
			assertEquals(39002, refused.getInt("return_code"));
			assertEquals("Invalid Params.", refused.getString("return_message"));
			assertEquals(id, refused.getString("request_id"));
		}
	}
}
