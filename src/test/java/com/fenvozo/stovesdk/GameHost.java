package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.bishopsoft.Presto.SDK.Presto;
import com.fenvozo.stovesdk.plugin.StoveSDKPluginActivity;
import com.fenvozo.stovesdkcore.StoveDefine;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.service.LoggerService;
import com.fenvozo.stovesdkcore.utils.S;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import platform.PlatformServer;

/**
 * The Android device and the Unity game around the plug-in, under Robolectric: starts the platform
 * stand-in server, runs StoveSDKPluginActivity as the game's main activity, hands it the game's
 * calls, runs the main looper and the background work until they are quiet, opens the activities
 * the SDK starts (pausing the game beneath them, as Android does) and keeps every message that
 * reaches UnityPlayer.UnitySendMessage.
 */
public class GameHost {

	/** Every message the game got, as "object json". */
	public final List<String> messages = new ArrayList<String>();
	/**
	 * When true, every message and every screen opened is also printed to the console.
	 */
	public boolean print;
	public ActivityController<StoveSDKPluginActivity> game;
	/** SDK screens, the top last. */
	public final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	/** What the SDK started in other apps (gallery, camera, browser...), with its request code, the newest last. */
	public final List<ShadowActivity.IntentForResult> outside = new ArrayList<ShadowActivity.IntentForResult>();

	/** The services the SDK started and has not stopped, by class name. */
	public final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * Goes up by one with each startCommand, so each start gets its own id.
	 */
	private int startId;
	/** The request code each SDK screen was started for (-1 for none) and who asked, to hand its result back. */
	private final Map<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();
	private final Map<Activity, Activity> askers = new HashMap<Activity, Activity>();
	/**
	 * IntentSender requests already used for a screen's request code, so a later screen cannot
	 * take the same one again.
	 */
	private final List<ShadowActivity.IntentSenderRequest> answered = new ArrayList<ShadowActivity.IntentSenderRequest>();

	/**
	 * The initialize call's JSON, as play() sends it.
	 */
	public static final String INIT = "{\"portrait_x\":10,\"portrait_y\":10,\"landscape_x\":10,\"landscape_y\":10}";

	public GameHost() {
		this(new Intent(Intent.ACTION_MAIN));
	}

	public GameHost(Intent launch) {
		// The server is started before the game activity is built, because the SDK may reach it
		// while the activity starts up.
		PlatformServer.start();
		UnityPlayer.messageListener = new UnityPlayer.MessageListener() {
			@Override
			public void onMessage(String object, String method, String message) {
				messages.add(object + " " + message);
				if (print) {
					System.out.println("UnitySendMessage(" + object + ", " + method + ", " + message + ")");
				}
			}
		};
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		IBinder binder = Robolectric.setupService(BillingServiceStandIn.class).onBind(bind);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()), binder);
		// setup() runs the game through create, start and resume, as a launched main activity.
		game = Robolectric.buildActivity(StoveSDKPluginActivity.class, launch).setup();
		settle();
	}

	/** The game's call, as a Unity script makes it; returns the request id. */
	public String invoke(int apiId, String json) {
		// Settling here lets the looper tasks and screens the call starts run before the id is
		// returned.
		String id = StoveSDKPluginActivity.invoke(apiId, json);
		settle();
		return id;
	}

	/** The last message the game got. */
	public String last() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** The activity on top: the newest SDK screen, else the game. */
	public Activity top() {
		return screens.isEmpty() ? game.get() : screens.get(screens.size() - 1).get();
	}

	/** The fragment showing in the top screen (the last one added), or null. */
	public Fragment fragment() {
		if (!(top() instanceof FragmentActivity)) {
			return null;
		}
		Fragment shown = null;
		for (Fragment f : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
			// A fragment without a view is skipped unless it is a dialog, and the last one that
			// qualifies wins.
			if (f != null && f.isAdded() && !f.isHidden() && (f.getView() != null || f instanceof DialogFragment)) { // not Glide's view-less helper
				shown = f;
			}
		}
		return shown;
	}

	/** Runs the main looper and the background work until nothing happens for a while. */
	public void settle() {
		// Ends after 400 ms with nothing happening, or after 20 s in all, even if the work is
		// still going.
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 20000;
		while (System.currentTimeMillis() - quietSince < 400 && System.currentTimeMillis() < end) {
			boolean busy = false;
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				busy = true;
			}
			// Finished screens are closed before new ones open, so a screen replacing another is
			// not stacked over it.
			busy |= closeFinished();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				// The game's record of the start, which is null when it was not for a result,
				// gives the request code.
				open(next, shadowOf(game.get()).getNextStartedActivityForResult());
				busy = true;
			}
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null && service.getComponent() != null) { // a bindService is recorded without one
				startService(service);
				busy = true;
			}
			Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
			if (stopped != null) {
				// Counted as busy even when the stopped service was never running here.
				ServiceController<? extends Service> running = services.remove(stopped.getComponent().getClassName());
				if (running != null) {
					running.destroy();
				}
				busy = true;
			}
			if (busy || backgroundBusy()) {
				quietSince = System.currentTimeMillis();
			} else {
				// The short sleep gives background threads time to post work before the next
				// check.
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> running = services.get(name);
		if (running == null) {
			try {
				// A service is created once and kept by class name; each start after that only
				// runs startCommand again.
				running = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(name, running);
		}
		running.withIntent(intent).startCommand(0, ++startId);
	}

	/** Whether another thread is working (not parked, nor waiting in a selector or on the console). */
	private static boolean backgroundBusy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			StackTraceElement[] stack = e.getValue();
			// These threads are RUNNABLE while idle, so they would keep settle() busy for its full
			// 20 s.
			if (t == Thread.currentThread() || t.getState() != Thread.State.RUNNABLE || stack.length == 0
					|| t.getName().startsWith("surefire") || t.getName().equals("Signal Dispatcher")
					|| t.getName().equals("Reference Handler")) {
				continue;
			}
			String top = stack[0].getClassName() + "." + stack[0].getMethodName();
			// A thread whose top frame is polling, accepting or in a selector is waiting for input
			// and counts as idle.
			if (!top.contains("Poll") && !top.contains("accept") && !top.contains("Selector")) {
				return true;
			}
		}
		return false;
	}

	/** Moves the main looper's clock on, e.g. past a timer, and settles. */
	public void advance(long ms) {
		// idleFor also runs the tasks that come due within ms, then settle() handles what they
		// start.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
		settle();
	}

	private void open(Intent intent, ShadowActivity.IntentForResult started) {
		// -1 means the screen was not started for a result and hands nothing back.
		int requestCode = started == null ? -1 : started.requestCode;
		ComponentName component = intent.getComponent();
		// Starts without a component, or into another package, are only recorded; a plain start
		// without a result is not kept at all.
		if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			if (print) {
				System.out.println("(outside the app) " + intent);
			}
			if (started != null) {
				outside.add(started);
			}
			return;
		}
		try {
			Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
			// With CLEAR_TOP, any open screens of the same class finish and close before the new
			// one opens.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				for (ActivityController<? extends Activity> s : new ArrayList<ActivityController<? extends Activity>>(screens)) {
					if (s.get().getClass() == type) {
						s.get().finish();
					}
				}
				closeFinished();
			}
			Activity below = top();
			ShadowActivity.IntentSenderRequest sent = shadowOf(below).getLastIntentSenderRequest();
			// With no request code, the screen below's latest unanswered IntentSender request
			// supplies one.
			if (requestCode < 0 && sent != null && !answered.contains(sent)) {
				answered.add(sent);
				requestCode = sent.requestCode; // the screen behind a PendingIntent the SDK sent for a result
			}
			// The current top is paused before the new screen resumes, as Android does.
			if (screens.isEmpty()) {
				game.pause();
			} else {
				screens.get(screens.size() - 1).pause();
			}
			screens.add(Robolectric.buildActivity(type, intent).setup());
			// Both maps are keyed by the new screen instance, since top() now returns it.
			requestCodes.put(top(), requestCode);
			askers.put(top(), below);
			// Lets the work the new screen posted while starting run before the fragment is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (print) {
				Fragment f = fragment();
				System.out.println("screen: " + type.getSimpleName() + (f == null ? "" : " / " + f.getClass().getSimpleName()));
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean closeFinished() {
		boolean closed = false;
		// Walking from the top down keeps the indexes of the screens not yet visited valid while
		// removing.
		for (int i = screens.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> s = screens.get(i);
			if (s.get().isFinishing()) {
				boolean wasTop = i == screens.size() - 1;
				if (wasTop) {
					// Only the top screen is still resumed; the ones below were paused when a
					// screen opened over them.
					s.pause();
				}
				s.stop().destroy();
				screens.remove(i);
				Integer code = requestCodes.remove(s.get());
				Activity asker = askers.remove(s.get());
				// The result is handed back after the screen is destroyed, and only when it was
				// started for a result.
				if (code != null && code >= 0 && !asker.isFinishing() && !asker.isDestroyed()) { // a closed asker gets nothing
					shadowOf(asker).callOnActivityResult(code, shadowOf(s.get()).getResultCode(), shadowOf(s.get()).getResultIntent());
				}
				// The screen below resumes only when the closed screen was the top one.
				if (wasTop) {
					if (screens.isEmpty()) {
						game.resume();
					} else {
						screens.get(screens.size() - 1).resume();
					}
				}
				closed = true;
			}
		}
		return closed;
	}

	/**
	 * The game quits: its activity goes through pause, stop and destroy, which ends the SDK's
	 * session. The SDK ends the process when it was never initialized, so a test that did not
	 * initialize leaves the game running.
	 */
	public void quit() {
		if (Stove.isInitialize()) {
			game.pause().stop().destroy();
			settle();
		}
	}

	// ---- what a test does as the game or as the person at the screen --------------------------

	/** A message's JSON. */
	public static JSONObject json(String message) {
		try {
			// Drops the object name up to the first space; everything after it is the JSON.
			return new JSONObject(message.substring(message.indexOf(' ') + 1));
		} catch (JSONException e) {
			throw new AssertionError(message, e);
		}
	}

	/** The JSON of the game's last message. */
	public JSONObject answer() {
		return json(last());
	}

	/** Settles until the listener object gets the answer with this request id, or waitMs pass (then null). */
	public JSONObject answer(String id, long waitMs) {
		long end = System.currentTimeMillis() + waitMs;
		while (true) {
			// Copied first because listener calls from background threads can add to the list
			// while it is read.
			for (String m : messages.toArray(new String[0])) {
				if (m.startsWith("StoveSDKListenerObject ") && id.equals(json(m).optString("request_id"))) {
					return json(m);
				}
			}
			// Messages are checked before the deadline, so an answer that is already there is
			// returned even when waitMs is 0.
			if (System.currentTimeMillis() > end) {
				return null;
			}
			settle();
		}
	}

	/** The answer to this request (some come from background threads, after settle() gave up). */
	public JSONObject answer(String id) {
		JSONObject answer = answer(id, 20000);
		assertNotNull("no answer to request " + id + ": " + messages, answer);
		return answer;
	}

	/** The game's call and the SDK's answer to it. */
	public JSONObject call(int apiId, String json) {
		return answer(invoke(apiId, json));
	}

	/**
	 * What a previous session leaves (an account of this type and its stored refresh token), then
	 * initialize, automatic login and set character 1, all answered with 0.
	 */
	public PlatformServer.Account play(int type) {
		// Type 0 has no member id or password; other types get fixed test credentials.
		PlatformServer.Account account = PlatformServer.addAccount(type, type == 0 ? null : "player@example.com", type == 0 ? null : "secret123");
		StoveShare.setLoginRefreshToken(RuntimeEnvironment.getApplication(), account.refreshToken);
		// optInt defaults to -1, so a missing return_code fails the check.
		assertEquals(messages.toString(), 0, call(0, INIT).optInt("return_code", -1));
		assertEquals(messages.toString(), 0, call(1, null).optInt("return_code", -1));
		assertEquals(messages.toString(), 0, call(7, "{\"character_no\":1}").optInt("return_code", -1));
		return account;
	}

	/** Settles until the condition holds, for 20 s at the most. */
	public void until(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call() && System.currentTimeMillis() < end) {
				settle();
			}
			// Checked once more after the deadline, so a timeout fails with the messages listed.
			assertTrue(messages.toString(), condition.call());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the top screen to show this fragment. */
	public <T extends Fragment> T screen(final Class<T> type) {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return type.isInstance(fragment());
			}
		});
		return type.cast(fragment());
	}

	/** Waits for a newer alert dialog than the given one (null: any). */
	public AlertDialog dialog(final AlertDialog older) {
		until(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// Must be a different instance from older and showing, so a dialog from before the
				// tap does not count.
				return d != null && d != older && d.isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the view and waits for the dialog the tap opens. */
	public AlertDialog clickForDialog(View v) {
		AlertDialog older = ShadowAlertDialog.getLatestAlertDialog();
		click(v);
		return dialog(older);
	}

	/** The dialog's message. */
	public static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** Presses a button of the dialog. */
	public void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		settle();
	}

	/** A person's tap, a second after the last one (single-click listeners drop quicker ones). */
	public void click(View v) {
		// The clock moves first, so taps spaced closer together than single-click listeners allow
		// are not dropped.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		assertNotNull(v);
		assertTrue(v + " not shown", v.isShown());
		assertTrue(v + " not enabled", v.isEnabled());
		v.performClick();
		settle();
	}

	/** Taps the last shown text view of the top screen that holds this text. */
	public void click(String text) {
		List<TextView> v = views(TextView.class, text);
		assertFalse("no '" + text + "' on " + fragment(), v.isEmpty());
		// The last match in tree order, usually the innermost or the latest added.
		click(v.get(v.size() - 1));
	}

	/** Taps the view of the top screen with this hidden id name. */
	public void clickId(String hex) {
		click(byId(hex));
	}

	/** A view of the top screen by its hidden resource name. */
	public View byId(String hex) {
		// Presto.getSRes turns hex into the resource name, and S.getIdsId looks up its id in the
		// top screen.
		View v = top().findViewById(S.getIdsId(top(), Presto.getSRes(hex)));
		assertNotNull(hex, v);
		return v;
	}

	/** The shown views of the top screen of the given type whose text contains text (null: any). */
	public <T extends View> List<T> views(Class<T> type, String text) {
		List<T> found = new ArrayList<T>();
		collect(top().getWindow().getDecorView(), type, text, found);
		return found;
	}

	public static <T extends View> List<T> collect(View v, Class<T> type, String text, List<T> found) {
		// A view is kept only when it is shown; with a text, only TextViews whose text contains it
		// match.
		if (type.isInstance(v) && v.isShown()
				&& (text == null || v instanceof TextView && ((TextView) v).getText().toString().contains(text))) {
			found.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, text, found);
			}
		}
		return found;
	}

	/** The person answers the permission request the top screen made last, which must ask for this permission. */
	public void answerPermission(String permission, boolean allow) {
		ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
		// Only the first permission of the request is checked.
		assertEquals(permission, asked.requestedPermissions[0]);
		if (allow) {
			// Granted before the callback, so a permission check made inside it sees the grant.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
		}
		top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
		settle();
	}

	/**
	 * A new device and a fresh platform server, for a test's set-up before its GameHost starts: what
	 * the SDK keeps outlives a test in this JVM (StoveShare's static preferences, the analytics
	 * logger, the guest and recent-login files on the storage).
	 */
	public static void freshStart() {
		PlatformServer.reset();
		Context ctx = RuntimeEnvironment.getApplication();
		// commit rather than apply, so the clear is written before the next GameHost starts.
		StoveShare.getInstance(ctx).edit().clear().commit();
		LoggerService.getInstance(ctx).clear();
		delete(new File(StoveDefine.SDCARD_PATH, ".StovePlatform"));
	}

	private static void delete(File f) {
		File[] in = f.listFiles();
		// listFiles is null for a plain file or a missing path; children go first so each
		// directory is empty when deleted.
		for (int i = 0; in != null && i < in.length; i++) {
			delete(in[i]);
		}
		f.delete();
	}

	/** Types into the shown edit fields of the top screen, in their order. */
	public void type(String... texts) {
		List<EditText> fields = views(EditText.class, null);
		for (int i = 0; i < texts.length; i++) {
			// Fails with IndexOutOfBounds when there are more texts than shown fields.
			fields.get(i).setText(texts[i]);
		}
		settle();
	}

	/** A private field (fragments keep views they build in code, without ids). */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			// Looks only at fields declared on the owner's own class, not its superclasses.
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
