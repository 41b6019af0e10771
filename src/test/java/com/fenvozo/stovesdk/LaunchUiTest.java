/*
 * Drives the SDK's launch-UI call (api 4) through a GameHost and checks, for each ui_num, which
 * screen opens, what it loads and what the game is told. Each test first logs in with login, then
 * calls launch, which invokes api 4 and, when no StoveActivity comes up, waits for the answer by
 * request id. Views are reached by hidden id names through byId, or by private field names through
 * GameHost.field. A test records the message count before a tap, so it can count the answers that
 * the tap alone produced. A closed screen is finished and removed by the host's settle, so top()
 * no longer being a StoveActivity marks the close.
 */
package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.fragment.ExitPopupFragment;
import com.fenvozo.stovesdk.fragment.MyRingFragment;
import com.fenvozo.stovesdk.fragment.PopupNoticeFragment;
import com.fenvozo.stovesdk.fragment.RegisterFragment;
import com.fenvozo.stovesdk.fragment.WebViewFragment;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import platform.PlatformServer;

/** Launch UI (api 4): each screen a ui_num opens, what it does and its close report. */
public class LaunchUiTest extends GameTest {

	/**
	 * Set by login; the register test later finds this same object changed to type 1 with the
	 * typed e-mail.
	 */
	PlatformServer.Account account;

	/** Logs in as a previous session left it: a stored refresh token, then init, auto login and set character. */
	void login(int type) {
		account = host.play(type);
		assertTrue(Stove.isLogin());
	}

	/** The game's messages since index from, as JSON. */
	List<JSONObject> since(int from) {
		// Each stored message is "object json"; GameHost.json drops everything up to the first
		// space, so only the JSON is kept.
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = from; i < host.messages.size(); i++) {
			out.add(GameHost.json(host.messages.get(i)));
		}
		return out;
	}

	/**
	 * The smallest request: launch(7) sends {"ui_num":7}.
	 */
	String launch(int ui) {
		return launch(ui, "{\"ui_num\":" + ui + "}");
	}

	@Test
	public void webPagesLoadTheirUrlWithTheSessionAndCloseReportsTheirNumber() throws Exception {
		login(1);
		// Pairs each ui_num with the suffix of a StoveURL constant; the page for 2, for example,
		// must load StoveURL.STOVE_SERVER_URL_SDKWEB_FAQ.
		String[][] pages = {{"1", "URL_SDKWEB_EVENT"}, {"2", "URL_SDKWEB_FAQ"}, {"3", "URL_SDKWEB_GAMENEWS"},
				{"5", "URL_SDKWEB_INQUIRY"}, {"6", "URL_SDKWEB_COUPON"}, {"12", "URL_SDKWEB_FREECHARGE"}, {"13", "URL_SDKWEB_INVITE"}};
		for (String[] page : pages) {
			int ui = Integer.parseInt(page[0]);
			String id = launch(ui);
			assertTrue(host.top() instanceof StoveActivity);
			assertTrue(host.fragment() instanceof WebViewFragment);
			// Every one of these views must be shown on every web page; byId already fails the
			// test when an id finds no view.
			for (String nav : new String[] {"9BC1D5B5F4463E4597525CF396B07803", "57AA7ACD45FE4532AF38784AA070D25C",
					"24CAEBFB042ACB069AE685B737166EB0", "3204762DEDCA04215A0BD085766F835B", "C3A5D1E6C86578E72117C933702D315A"}) {
				assertTrue(host.byId(nav).isShown());
			}
			WebView web = (WebView) host.byId("FF105EC0C48DF357C9DED3B56C2953CF");
			// Read by reflection, so a misspelt suffix throws NoSuchFieldException and fails the
			// test.
			String url = (String) StoveURL.class.getField("STOVE_SERVER_" + page[1]).get(null);
			assertEquals(url, shadowOf(web).getLastLoadedUrl());
			Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
			// The page request carries the session's access token and the character set by play,
			// which is 1.
			assertEquals(Stove.getAccessToken(host.top()), headers.get("Authorization"));
			assertEquals("1", headers.get("character_no"));
			if (ui == 1) {
				// A link of the page hands its parameters to the game.
				WebViewClient client = shadowOf(web).getWebViewClient();
				// The client takes the link itself, returning true, and its query parameters reach
				// the game as the last message.
				assertTrue(client.shouldOverrideUrlLoading(web, "palmple://webgamenotice?page=event&game_id=G1"));
				JSONObject notice = host.answer();
				assertEquals("event", notice.getString("page"));
				assertEquals("G1", notice.getString("game_id"));
			}
			// Taken before the tap so the size check below proves the close sent exactly one
			// message.
			int before = host.messages.size();
			// Tapping this view finishes the screen; settle then removes it and resumes the game.
			host.clickId("3204762DEDCA04215A0BD085766F835B");
			assertFalse(host.top() instanceof StoveActivity);
			JSONObject closed = host.answer();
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
		// The same popup is opened twice, once for each button, by field names of
		// ExitPopupFragment.
		for (String button : new String[] {"vExitGame", "vClose"}) {
			String id = launch(7);
			Fragment f = host.fragment();
			assertTrue(f instanceof ExitPopupFragment);
			WebView web = GameHost.field(f, "webView");
			assertEquals(StoveURL.STOVE_SERVER_URL_SDKWEB_EXITPOPUP, shadowOf(web).getLastLoadedUrl());
			assertEquals(Stove.getAccessToken(host.top()), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
			assertTrue(GameHost.<View>field(f, "vMoreGame").isShown());
			int before = host.messages.size();
			host.click(GameHost.<View>field(f, button));
			assertFalse(host.top() instanceof StoveActivity);
			assertEquals(host.messages.toString(), before + 1, host.messages.size());
			JSONObject closed = host.answer();
			// Only the exit button reports -1; the close button reports 0, and both send "Closed
			// UI - 7".
			assertEquals(button.equals("vExitGame") ? -1 : 0, closed.getInt("return_code"));
			assertEquals("Closed UI - 7", closed.getString("return_message"));
			assertEquals(7, closed.getInt("ui_num"));
			assertEquals(id, closed.getString("request_id"));
		}
	}

	@Test
	public void popupNoticesShowInOrderOneAfterAnotherAndNotTodayIsRemembered() throws Exception {
		login(1);
		// N2 is added before N1, yet N1 shows first, so notices go by their number, not by the
		// order they were added.
		PlatformServer.addPopupNotice("N2", 2, null);
		PlatformServer.addPopupNotice("N1", 1, null);
		String id = launch(8);
		// The first notice, "not today" ticked, then the second one in a new screen.
		assertEquals(PlatformServer.WEB + "/notice/popup/N1", noticeShown());
		assertEquals(Stove.getAccessToken(host.top()), shadowOf(noticeWeb()).getLastAdditionalHttpHeaders().get("Authorization"));
		// Ticks the checkbox that the next line checks.
		host.clickId("C920CB84E9D5BC2D9659DF23A4CF50B2965B7E9886796E9DB80DBC38784C0ACE2904AFE34FAF425A40A3AE710EDB9EA9");
		assertTrue(((CheckBox) host.byId("C920CB84E9D5BC2D9659DF23A4CF50B211EBDE41E9DEC5548BA578E337C8B613")).isChecked());
		int before = host.messages.size();
		// Moves on to N2 with no message to the game, as the size check shows.
		host.clickId("C920CB84E9D5BC2D9659DF23A4CF50B2203CD92FD71255CC242EDF7E119B6138");
		assertEquals(PlatformServer.WEB + "/notice/popup/N2", noticeShown());
		assertEquals(before, host.messages.size());
		host.clickId("C920CB84E9D5BC2D9659DF23A4CF50B2203CD92FD71255CC242EDF7E119B6138");
		assertFalse(host.top() instanceof StoveActivity);
		JSONObject closed = host.answer();
		assertEquals("Closed UI - 8", closed.getString("return_message"));
		assertEquals(id, closed.getString("request_id"));
		// Next time only the notice not ticked shows.
		launch(8);
		assertEquals(PlatformServer.WEB + "/notice/popup/N2", noticeShown());
		host.clickId("C920CB84E9D5BC2D9659DF23A4CF50B2965B7E9886796E9DB80DBC38784C0ACE2904AFE34FAF425A40A3AE710EDB9EA9");
		host.clickId("C920CB84E9D5BC2D9659DF23A4CF50B2203CD92FD71255CC242EDF7E119B6138");
		assertEquals("Closed UI - 8", host.answer().getString("return_message"));
		// None left to show.
		launch(8);
		assertFalse(host.top() instanceof StoveActivity);
		assertEquals("Success", host.answer().getString("return_message"));
		assertEquals(8, host.answer().getInt("ui_num"));
	}

	@Test
	public void manualPopupNoticeShowsItsPageAndWithoutParameterAnswers39002() throws Exception {
		login(1);
		PlatformServer.addPopupNotice("M1", 1, "shop");
		// The popupnotice_param matches the "shop" given to M1, so M1 is shown.
		String id = launch(9, "{\"ui_num\":9,\"popupnotice_param\":\"shop\"}");
		assertEquals(PlatformServer.WEB + "/notice/popup/M1", noticeShown());
		// The view that the ordered-notice test taps to tick is hidden on a manual notice.
		assertFalse(host.byId("C920CB84E9D5BC2D9659DF23A4CF50B2965B7E9886796E9DB80DBC38784C0ACE2904AFE34FAF425A40A3AE710EDB9EA9").isShown());
		int before = host.messages.size();
		host.clickId("C920CB84E9D5BC2D9659DF23A4CF50B2203CD92FD71255CC242EDF7E119B6138");
		assertFalse(host.top() instanceof StoveActivity);
		// The manual notice sends two answers: first "Success" with the request id, last "Closed
		// UI - 9".
		List<JSONObject> got = since(before);
		assertEquals("Success", got.get(0).getString("return_message"));
		assertEquals("Closed UI - 9", got.get(got.size() - 1).getString("return_message"));
		assertEquals(id, got.get(0).getString("request_id"));

		// Without the parameter no screen opens, and the game gets 39002.
		id = launch(9, "{\"ui_num\":9}");
		assertFalse(host.top() instanceof StoveActivity);
		assertEquals(39002, host.answer().getInt("return_code"));
		assertEquals(id, host.answer().getString("request_id"));
	}

	/** Opens a launch-UI screen; when none opens, waits for the answer. */
	String launch(int ui, String json) {
		// invoke has already settled, so any screen the call opens is on top by now.
		String id = host.invoke(4, json);
		if (!(host.top() instanceof StoveActivity)) {
			// answer(id) waits up to 20 s and fails the test when no answer with this id comes.
			host.answer(id);
		}
		return id;
	}

	WebView noticeWeb() {
		// Fails clearly when another screen is showing, before byId looks the view up.
		assertTrue(host.fragment() instanceof PopupNoticeFragment);
		return (WebView) host.byId("C920CB84E9D5BC2D9659DF23A4CF50B297DF844EC60353B75ACA45417FC03F19");
	}

	String noticeShown() {
		return shadowOf(noticeWeb()).getLastLoadedUrl();
	}

	@Test
	public void registerGuestAnswersWithTheRequestIdAndRefusesOtherAccounts() throws Exception {
		// Type 0 makes play add an account with no e-mail or password.
		login(0);
		String id = launch(11);
		Fragment f = host.fragment();
		assertTrue(f instanceof RegisterFragment);
		assertTrue(GameHost.<View>field(f, "btOtherGame").isShown());
		// Fills the shown edit fields in screen order: the e-mail, then the password twice.
		host.type("new@mail.example", "secret123", "secret123");
		// An update answer that asks for no update still closes the screen.
		PlatformServer.setUpdate(0, "1.0");
		host.click(GameHost.<View>field(f, "btConfirm"));
		JSONObject registered = host.answer(id);
		assertEquals(0, registered.getInt("return_code"));
		assertEquals(id, registered.getString("request_id"));
		assertEquals(11, registered.getInt("ui_num"));
		// The server has changed the logged-in account itself into an e-mail account.
		assertEquals(1, account.type);
		assertEquals("new@mail.example", account.memberId);
		assertFalse(host.top() instanceof StoveActivity);
		assertEquals("Closed UI - 11", host.answer().getString("return_message"));

		// Now an e-mail account: no screen.
		id = launch(11);
		assertFalse(host.top() instanceof StoveActivity);
		JSONObject refused = host.answer(id);
		assertEquals(39002, refused.getInt("return_code"));
		assertEquals(id, refused.getString("request_id"));
	}

	@Test
	public void unsupportedNumbersAnswer39002() throws Exception {
		login(1);
		// Each of these numbers is refused with 39002 and "Invalid Params.", answered by request
		// id.
		for (int ui : new int[] {1111, 1112, 1113, 77}) {
			String id = launch(ui);
			assertFalse(host.top() instanceof StoveActivity);
			JSONObject refused = host.answer(id);
			assertEquals(39002, refused.getInt("return_code"));
			assertEquals("Invalid Params.", refused.getString("return_message"));
			assertEquals(id, refused.getString("request_id"));
		}
	}

	@Test
	public void myRingHomeCloseReportsTen() throws Exception {
		login(1);
		String id = launch(10);
		// screen waits up to 20 s, because the fragment can appear after the first settle.
		MyRingFragment home = host.screen(MyRingFragment.class);
		int before = host.messages.size();
		host.click(GameHost.<View>field(home, "vClose"));
		assertFalse(host.top() instanceof StoveActivity);
		// Closing the home screen sends a single message: the close report.
		assertEquals(host.messages.toString(), before + 1, host.messages.size());
		JSONObject closed = host.answer();
		assertEquals(0, closed.getInt("return_code"));
		assertEquals("Closed UI - 10", closed.getString("return_message"));
		assertEquals(10, closed.getInt("ui_num"));
		assertEquals(id, closed.getString("request_id"));
	}
}
