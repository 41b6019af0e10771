package com.fenvozo.stovesdk;

import com.fenvozo.stovesdk.plugin.StoveSDKPluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part, and no more: runs the plug-in as a Unity game's main activity, hands it the
 * calls given in -Dcalls (";"-separated "apiId json", or "auto" for getAutoLoginStatus() and
 * "versions" for getVersions()), and prints every message that reaches UnitySendMessage and every
 * screen a call opens. See README.md for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StoveExample {

	@Test
	public void play() {
		GameHost host = new GameHost();
		host.print = true;
		// The default runs api 0 with "{}" and then api 6 with no JSON.
		for (String call : System.getProperty("calls", "0 {}; 6").split(";")) {
			call = call.trim();
			if (call.isEmpty()) {
				continue;
			}
			System.out.println("> " + call);
			if (call.equals("auto")) {
				System.out.println("getAutoLoginStatus() = " + StoveSDKPluginActivity.getAutoLoginStatus());
			} else if (call.equals("versions")) {
				System.out.println("getVersions() = " + StoveSDKPluginActivity.getVersions());
			} else {
				int space = call.indexOf(' ');
				// A call with no space is an api id alone and is sent with null JSON; a
				// non-numeric id throws NumberFormatException and ends the run.
				int apiId = Integer.parseInt(space < 0 ? call : call.substring(0, space));
				host.invoke(apiId, space < 0 ? null : call.substring(space + 1).trim());
			}
		}
		host.quit();
	}
}
