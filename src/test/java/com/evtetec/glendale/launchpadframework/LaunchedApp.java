/*
 * Provides the shared setup for the app's Robolectric tests. setUpPlayersDevice and
 * installPlayServices shape the device before launch, and launch resolves the launcher activity
 * from the manifest and drives it to resumed. sentToUnity and idle read and advance the app's
 * state afterwards, and resetProcess undoes the JVM-wide state that each launch leaves behind.
 */
package com.evtetec.glendale.launchpadframework;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.evtetec.mobilenetwork.utils.EnvironmentManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * How the start and the tests bring the app up: Robolectric creates the application from the
 * manifest, and launch() takes the manifest's launcher activity to resumed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {
	/**
	 * Captured when the test instance is built, before any launch, so resetProcess restores the
	 * handler in place before the app started.
	 */
	private final Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	/**
	 * The Play services package and one Google account, as a player's phone has.
	 */
	public static void setUpPlayersDevice() {
		Application application = RuntimeEnvironment.getApplication();
		installPlayServices();
		// A "com.google" account lets the Play Games connection succeed without the sign-in
		// prompt.
		shadowOf(AccountManager.get(application)).addAccount(new Account("player@example.com", "com.google"));
		// A device holds the last headset state as a sticky broadcast from its start
		application.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
	}

	public static void installPlayServices() {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
	}

	/**
	 * Launches the manifest's launcher activity to resumed.
	 */
	@SuppressWarnings("unchecked")
	public static ActivityController<LaunchPadFrameworkActivity> launch() throws ClassNotFoundException {
		Application application = RuntimeEnvironment.getApplication();
		Intent launchIntent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		// The unchecked cast assumes the manifest's launcher activity is
		// LaunchPadFrameworkActivity or a subclass of it.
		Class<LaunchPadFrameworkActivity> launcher = (Class<LaunchPadFrameworkActivity>) Class.forName(launchIntent.getComponent().getClassName());
		// setup drives the activity through create, start, postCreate, resume and visible, in that
		// order.
		return Robolectric.buildActivity(launcher, launchIntent).setup();
	}

	/**
	 * The texts that reached the Unity side for one method, oldest first.
	 */
	public static List<String> sentToUnity(String method) {
		List<String> texts = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			// Each Unity message is logged as "target.method: text" and is split at the first ":
			// ", so a message without one would make substring throw.
			int separator = item.msg.indexOf(": ");
			String target = item.msg.substring(0, separator);
			// Matching on "." plus the name means "OnSignInSucceeded" does not also match a method
			// whose name merely ends with those letters.
			if (target.endsWith("." + method)) {
				texts.add(item.msg.substring(separator + 2));
			}
		}
		return texts;
	}

	public static void idle() {
		// Runs only the tasks on the main looper that are due now; delayed posts still wait for
		// their time.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The environment manager and HockeyApp's crash handler live as long as the JVM; each test's
	 * application starts with neither.
	 */
	@After
	public void resetProcess() throws Exception {
		// The static singleton is cleared through reflection, so the next test's application
		// builds a fresh one.
		Field instance = EnvironmentManager.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
	}
}
