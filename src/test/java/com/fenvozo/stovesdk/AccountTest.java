/*
 * Drives the account screens through the shared host and checks both the screens that result and
 * the PlatformServer account record. Each test first logs in with host.play(1), which yields the
 * server account. The assertions read that account's password and email after the UI actions.
 * openAccount builds on the login to reach the account fragment from settings. Dialog messages are
 * compared with string resources looked up from hex keys.
 */
package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdk.fragment.AccountFragment;
import com.fenvozo.stovesdk.fragment.ResetPasswordFragment;
import com.fenvozo.stovesdk.fragment.SettingFragment;
import com.fenvozo.stovesdk.fragment.VerifyEmailFragment;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.utils.S;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import platform.PlatformServer;

/** Account management from settings (password change, e-mail verification) and the messenger UIs 14 and 15. */
public class AccountTest extends GameTest {

	/**
	 * This is the server-side account record; tests read it to see what the UI changed.
	 */
	PlatformServer.Account account;

	void login() {
		account = host.play(1);
		assertTrue(Stove.isLogin());
	}

	/** Settings → account row → AccountFragment (after the certified-email answer). */
	Fragment openAccount() {
		login();
		// API 4 with ui_num 4 opens the settings screen, as the next assertion requires.
		host.invoke(4, "{\"ui_num\":4}");
		Fragment settings = host.fragment();
		assertTrue(settings instanceof SettingFragment);
		host.click(GameHost.<View>field(settings, "slAccountManagement"));
		return host.screen(AccountFragment.class);
	}

	/** Checks the dialog's message (a Presto string) and presses OK. */
	void expectDialog(AlertDialog dialog, String hex) {
		// The expected text is the string resource for the hex key, read with the top activity's
		// context. It is compared with the message the dialog actually shows.
		assertEquals(S.getString(host.top(), Presto.getSRes(hex)), GameHost.message(dialog));
		host.press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void passwordChangeChecksTheCurrentPasswordOnTheServer() throws Exception {
		Fragment account0 = openAccount();
		host.click(GameHost.<View>field(account0, "btnPassword"));
		Fragment reset = host.fragment();
		assertTrue(String.valueOf(reset), reset instanceof ResetPasswordFragment);
		EditText before = GameHost.field(reset, "etBeforePassword");
		View beforeConfirm = GameHost.field(reset, "btBeforeConfirm");
		View step2 = GameHost.field(reset, "slConfirmPassword");
		// A wrong current password: the 10101 dialog, and step 2 stays hidden.
		before.setText("wrong1234");
		expectDialog(host.clickForDialog(beforeConfirm), "94180E8434BBF79C8284DAEB29C0B1B1BBB67736105802933887209E413E2995A72456B3494AB2B559FA28EFE4855037");
		assertFalse(step2.isShown());
		// With the right current password the server check passes. Step 2 appears only once that
		// answer arrives, hence the polling below.
		before.setText(account.password);
		host.click(beforeConfirm);
		host.until(new Callable<Boolean>() {
			public Boolean call() {
				return step2.isShown();
			}
		});
		GameHost.<EditText>field(reset, "etAfterPassword").setText("newpass5678");
		GameHost.<EditText>field(reset, "etAfterPasswordConfirm").setText("newpass5678");
		expectDialog(host.clickForDialog(GameHost.<View>field(reset, "btConfirm")), "94180E8434BBF79C8284DAEB29C0B1B1B2BD95C44518219080AA01F4D2471DFC2C979D27F2DE982D668E57B2C8C8984D");
		// The server record now holds the new password, and the screen has gone back to the
		// account fragment.
		assertEquals("newpass5678", account.password);
		assertTrue(host.fragment() instanceof AccountFragment);
	}

	@Test
	public void verifyEmailIsRecordedAndAUsedOneRefused() throws Exception {
		// A second account already owns this address, so offering it must be refused.
		PlatformServer.addAccount(1, "other@mail.example", "pass1234");
		Fragment account0 = openAccount();
		host.click(GameHost.<View>field(account0, "btnInActivate"));
		Fragment verify = host.fragment();
		assertTrue(String.valueOf(verify), verify instanceof VerifyEmailFragment);
		EditText email = GameHost.field(verify, "etEmail");
		// The e-mail field is prefilled with the member id.
		assertEquals(account.memberId, email.getText().toString());
		email.setText("other@mail.example");
		expectDialog(host.clickForDialog(GameHost.<View>field(verify, "btnSend")), "F563785ECFC0B0CADA08F15B7B792E0B6A64BEC772E572F8A7A57F4808D5F89F5E75488DD9D899748EF944E5F4673BEE");
		// The refused address is not stored on the account.
		assertNull(account.email);
		// The account's own address is accepted and recorded as its email.
		email.setText(account.memberId);
		expectDialog(host.clickForDialog(GameHost.<View>field(verify, "btnSend")), "F563785ECFC0B0CADA08F15B7B792E0B4269C3D2F832E350052DEEC92240A9A63031B7F457BAB737F2556ABFDAB70416");
		assertEquals(account.memberId, account.email);
		assertTrue(host.fragment() instanceof AccountFragment);
	}

	@Test
	public void talkOpensTheMessengerWindowAndAnswersOnlyWithoutTheMessenger() throws Exception {
		login();
		assertTrue(StoveConfig.STOVE_FLAG_MESSENGER_USE);
		android.app.Activity game = host.top();
		// These counts are taken before the call, so the assertions below can show that nothing
		// new was sent.
		int before = host.messages.size();
		int broadcasts = launchUiBroadcasts();
		host.invoke(4, "{\"ui_num\":14}");
		// The messenger's own window (closed at once by the stand-in): no SDK screen, no launch-UI
		// broadcast and no answer to the game.
		assertEquals(game, host.top());
		assertEquals(broadcasts, launchUiBroadcasts());
		assertEquals(before, host.messages.size());
		// The flag is static and shared across tests, so it is restored in finally even if the
		// call throws.
		StoveConfig.STOVE_FLAG_MESSENGER_USE = false;
		try {
			host.invoke(4, "{\"ui_num\":14}");
		} finally {
			StoveConfig.STOVE_FLAG_MESSENGER_USE = true;
		}
		// Without the messenger, exactly one answer reaches the game, and it carries return code
		// 39002.
		assertEquals(before + 1, host.messages.size());
		assertEquals(39002, host.answer().getInt("return_code"));
	}

	int launchUiBroadcasts() {
		int n = 0;
		// The count covers every broadcast the application has sent so far. Callers therefore
		// compare before and after rather than expecting zero.
		for (android.content.Intent i : org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.palmple.action.LAUNCHUI".equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void quickChatResetsTheStoredUnreadCountAndReadsTheRoom() throws Exception {
		login();
		final Context ctx = RuntimeEnvironment.getApplication();
		push(ctx);
		// One push gives one unread message in the stored alert.
		assertEquals(1, StoveShare.getLastMessageAlert(ctx).getCurrentUnreadAllCount());
		host.invoke(4, "{\"ui_num\":15}");
		// Opening ui_num 15 resets the stored unread count to 0.
		assertEquals(0, StoveShare.getLastMessageAlert(ctx).getCurrentUnreadAllCount());
		// The quick room was read: the next message is the only unread one.
		push(ctx);
		assertEquals(1, StoveShare.getLastMessageAlert(ctx).getCurrentUnreadAllCount());
	}

	/** A messenger push from member 424242, through GCM and MyIntentService. */
	void push(final Context ctx) {
		Bundle data = new Bundle();
		data.putString("P", "M");
		data.putString("sender", "424242");
		data.putString("message", "hello");
		// The push is delivered to the registration id stored at init, and deliver must report
		// success. settle lets the resulting work finish before the count is read.
		assertTrue(GoogleCloudMessaging.deliver(ctx, StoveShare.getGCMRegID(ctx), data));
		host.settle();
	}
}
