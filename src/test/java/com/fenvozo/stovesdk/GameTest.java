package com.fenvozo.stovesdk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test with the game running in a GameHost, on a fresh device against a fresh platform server. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	GameHost host;

	@Before
	public void start() throws Exception {
		// Runs before the host is built, because the constructor already starts the game.
		GameHost.freshStart();
		host = new GameHost();
	}

	@After
	public void quit() {
		// Ends the session only when the SDK was initialized.
		host.quit();
	}
}
