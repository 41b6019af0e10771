package com.fenvozo.stovesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.android.vending.billing.BillingServiceStandIn;
import com.fenvozo.stovesdk.plugin.StoveSDKPluginActivity;
import com.fenvozo.stovesdkcore.data.Stove;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
	public boolean print;
	public ActivityController<StoveSDKPluginActivity> game;
	/** SDK screens, the top last. */
	public final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	/** The services the SDK started and has not stopped, by class name. */
	public final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private int startId;

	public GameHost() {
		this(new Intent(Intent.ACTION_MAIN));
	}

	public GameHost(Intent launch) {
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
		game = Robolectric.buildActivity(StoveSDKPluginActivity.class, launch).setup();
		settle();
	}

	/** The game's call, as a Unity script makes it; returns the request id. */
	public String invoke(int apiId, String json) {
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

	/** The fragment showing in the top screen, or null. */
	public Fragment fragment() {
		if (!(top() instanceof FragmentActivity)) {
			return null;
		}
		Fragment shown = null;
		for (Fragment f : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
			if (f != null && f.isAdded() && !f.isHidden()) {
				shown = f;
			}
		}
		return shown;
	}

	/** Runs the main looper and the background work until nothing happens for a while. */
	public void settle() {
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 20000;
		while (System.currentTimeMillis() - quietSince < 400 && System.currentTimeMillis() < end) {
			boolean busy = false;
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				busy = true;
			}
			busy |= closeFinished();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				open(next);
				busy = true;
			}
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null && service.getComponent() != null) { // a bindService is recorded without one
				startService(service);
				busy = true;
			}
			Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
			if (stopped != null) {
				ServiceController<? extends Service> running = services.remove(stopped.getComponent().getClassName());
				if (running != null) {
					running.destroy();
				}
				busy = true;
			}
			if (busy || backgroundBusy()) {
				quietSince = System.currentTimeMillis();
			} else {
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
			if (t == Thread.currentThread() || t.getState() != Thread.State.RUNNABLE || stack.length == 0
					|| t.getName().startsWith("surefire") || t.getName().equals("Signal Dispatcher")
					|| t.getName().equals("Reference Handler")) {
				continue;
			}
			String top = stack[0].getClassName() + "." + stack[0].getMethodName();
			if (!top.contains("Poll") && !top.contains("accept") && !top.contains("Selector")) {
				return true;
			}
		}
		return false;
	}

	/** Moves the main looper's clock on, e.g. past a timer, and settles. */
	public void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
		settle();
	}

	private void open(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			if (print) {
				System.out.println("(outside the app) " + intent);
			}
			return;
		}
		try {
			Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				for (ActivityController<? extends Activity> s : new ArrayList<ActivityController<? extends Activity>>(screens)) {
					if (s.get().getClass() == type) {
						s.get().finish();
					}
				}
				closeFinished();
			}
			if (screens.isEmpty()) {
				game.pause();
			} else {
				screens.get(screens.size() - 1).pause();
			}
			screens.add(Robolectric.buildActivity(type, intent).setup());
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
		for (int i = screens.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> s = screens.get(i);
			if (s.get().isFinishing()) {
				boolean wasTop = i == screens.size() - 1;
				if (wasTop) {
					s.pause();
				}
				s.stop().destroy();
				screens.remove(i);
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
}
