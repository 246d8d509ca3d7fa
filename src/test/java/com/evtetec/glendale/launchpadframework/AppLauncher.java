/*
 * Runs the app end to end under Robolectric as a JUnit test. start first prints the log lines left
 * by the application's creation and then streams every later one. It prepares the device, launches
 * and inits the activity, and replays each semicolon-separated call from unity.calls.
 * callFromUnity parses one call into a name and comma-split arguments. It then either simulates
 * time, a dialog button or the headset, or finds the class, method and instance by reflection and
 * invokes it. After each call the main looper is idled, so posted work runs before the next call.
 */
package com.evtetec.glendale.launchpadframework;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start. Robolectric, the Android host, creates the application from the manifest as
 * a device does; this launches the manifest's launcher activity to resumed on a device with the Play
 * services package and one Google account, then calls init() as the Unity side does when it starts.
 * The app's log lines and the messages sent to Unity go to standard output.
 *
 * The Unity side's later calls may be given as -Dunity.calls="Class.method(arg, ...); ...", where
 * Class is one of the app's classes that the Unity side reaches (its instance is taken from its
 * static getter); wait(seconds), press(positive|negative) and headset(state) stand for time passing,
 * the player pressing an alert's button, and wired headphones being plugged in (1) or out (0); a
 * wait sleeps for real, then sets off the alarms that are due.
 *
 * Tests start the app the same way, through LaunchedApp.
 */
public class AppLauncher extends LaunchedApp {
	/**
	 * Searched in this order, so a simple class name found in an earlier package hides one with
	 * the same name in a later package.
	 */
	private static final String[] PACKAGES = { "com.evtetec.glendale.launchpadframework.", "com.evtetec.glendale.plugins.",
			"com.evtetec.mobilenetwork.utils.", "com.evtetec.mobilenetwork.plugins." };

	@Test
	public void start() throws Exception {
		// Lines logged before this test began: the application's start
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// The priority minus VERBOSE indexes one letter per log level, giving logcat-style
			// "letter/tag: message" lines.
			System.out.println("VDIWEA".charAt(item.type - Log.VERBOSE) + "/" + item.tag + ": " + item.msg);
		}
		// From here on, each line prints as it is logged, so the earlier lines are printed only
		// once, by the loop above.
		ShadowLog.stream = System.out;

		setUpPlayersDevice();
		LaunchPadFrameworkActivity activity = launch().get();
		activity.init();
		idle();

		// With no property, the default "" splits into one empty entry, which the check below
		// skips; empty pieces such as a trailing ";" are skipped the same way.
		for (String call : System.getProperty("unity.calls", "").split(";")) {
			if (!call.trim().isEmpty()) {
				callFromUnity(call.trim());
				idle();
			}
		}
	}

	private static void callFromUnity(String call) throws Exception {
		String name = call.substring(0, call.indexOf('('));
		// Arguments split on every comma and the whole call on every semicolon, so no argument can
		// contain either. "Foo.bar(1, true)" gives the name "Foo.bar" and the arguments "1" and "
		// true".
		String[] args = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')).split(",");
		// "wait()" splits into one empty string, which is turned into zero arguments so methods
		// without parameters can match.
		if (args.length == 1 && args[0].trim().isEmpty()) {
			args = new String[0];
		}
		Log.i("AppLauncher", "Unity calls " + call);
		if (name.equals("wait")) {
			long seconds = Long.parseLong(args[0].trim());
			// A real sleep moves the wall clock that the alarm check reads, and idleFor moves the
			// main looper's clock by the same amount, so delayed posts due within the wait run
			// too.
			Thread.sleep(seconds * 1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
			// The app's alarms are on the wall clock (RTC); those now due go off
			ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
				// For example, an alarm set 60 seconds ahead fires after "wait(60)", or after two
				// "wait(30)" calls.
				if (alarm.triggerAtTime <= System.currentTimeMillis()) {
					alarms.fireAlarm(alarm);
				}
			}
		} else if (name.equals("press")) {
			// Needs a dialog to have been shown; the latest one is pressed, even if an older one
			// is still open.
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			dialog.getButton(args[0].trim().equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		} else if (name.equals("headset")) {
			Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", Integer.parseInt(args[0].trim()));
			// Sent as sticky, so receivers registered later still get the newest state, and it
			// replaces the state broadcast at device setup.
			RuntimeEnvironment.getApplication().sendStickyBroadcast(plug);
		} else {
			// The name splits at its last dot: "GooglePlayGameServicesPlugin.signOut" looks up the
			// class GooglePlayGameServicesPlugin and the method signOut.
			Class<?> target = findClass(name.substring(0, name.lastIndexOf('.')));
			Method method = findMethod(target, name.substring(name.lastIndexOf('.') + 1), args.length);
			// Static methods are invoked with no instance; instance methods go through the class's
			// static getter.
			Object instance = Modifier.isStatic(method.getModifiers()) ? null : instanceOf(target);
			Object result = method.invoke(instance, convert(method.getParameterTypes(), args));
			// Void methods log nothing beyond the call line above.
			if (method.getReturnType() != void.class) {
				Log.i("AppLauncher", name + " returned " + result);
			}
		}
	}

	private static Class<?> findClass(String simpleName) throws ClassNotFoundException {
		for (String prefix : PACKAGES) {
			try {
				return Class.forName(prefix + simpleName);
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		throw new ClassNotFoundException(simpleName);
	}

	private static Method findMethod(Class<?> target, String name, int argumentCount) throws NoSuchMethodException {
		for (Method method : target.getMethods()) {
			// Only the name and parameter count are matched, and getMethods lists methods in no
			// set order, so overloads with equal counts pick an arbitrary one.
			if (method.getName().equals(name) && method.getParameterTypes().length == argumentCount) {
				return method;
			}
		}
		throw new NoSuchMethodException(target.getSimpleName() + "." + name);
	}

	/**
	 * The Unity side reaches an instance through the class's static getter.
	 */
	private static Object instanceOf(Class<?> target) throws Exception {
		for (Method method : target.getMethods()) {
			// The first public static method with no parameters that returns the class or a
			// subclass counts as the getter, for example instance() or getInstance().
			if (Modifier.isStatic(method.getModifiers()) && method.getParameterTypes().length == 0 && target.isAssignableFrom(method.getReturnType())) {
				return method.invoke(null);
			}
		}
		throw new NoSuchMethodException(target.getSimpleName() + " has no static getter");
	}

	private static Object[] convert(Class<?>[] types, String[] args) {
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; ++i) {
			String arg = args[i].trim();
			// Only int, long and boolean are converted; any other parameter gets the trimmed
			// string, which invoke accepts only for String or Object parameters.
			if (types[i] == int.class) {
				values[i] = Integer.parseInt(arg);
			} else if (types[i] == long.class) {
				values[i] = Long.parseLong(arg);
			} else if (types[i] == boolean.class) {
				// Anything other than "true", in any letter case, gives false.
				values[i] = Boolean.parseBoolean(arg);
			} else {
				values[i] = arg;
			}
		}
		return values;
	}
}
