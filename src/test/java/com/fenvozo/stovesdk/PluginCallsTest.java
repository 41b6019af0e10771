package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.PlatformServer;

/** The plug-in calls that answer without a screen, as the game makes them. */
@RunWith(RobolectricTestRunner.class)
public class PluginCallsTest {

	static final String INIT = "{\"portrait_x\":10,\"portrait_y\":10,\"landscape_x\":10,\"landscape_y\":10}";

	GameHost host;

	@Before
	public void start() {
		PlatformServer.reset();
		host = new GameHost();
	}

	@After
	public void quit() {
		host.quit();
	}

	/** The JSON of the game's last message. */
	JSONObject answer() throws Exception {
		String last = host.last();
		return new JSONObject(last.substring(last.indexOf(' ') + 1));
	}

	@Test
	public void initializeAnswersTheSettingsConfigInfoAndRefusesASecondTime() throws Exception {
		String id = host.invoke(0, INIT);
		JSONObject init = answer();
		assertEquals(0, init.getInt("return_code"));
		assertEquals(id, init.getString("request_id"));
		host.invoke(0, INIT);
		assertEquals(39007, answer().getInt("return_code"));
		host.invoke(6, null);
		JSONObject config = answer();
		assertEquals(0, config.getInt("return_code"));
		assertEquals(PlatformServer.settings.getAsJsonObject("CONFIG_INFO").get("max_level").getAsString(),
				config.getJSONObject("config_info").getString("max_level"));
	}

	@Test
	public void callsBeforeInitializeAnswer39005() throws Exception {
		host.invoke(6, null);
		assertEquals(39005, answer().getInt("return_code"));
		assertTrue(host.last().startsWith("StoveSDKListenerObject "));
	}
}
