/*
 * Schedules and cancels one-shot alarms that broadcast to LocalNotificationReceiver with the
 * message, action, icon and request code as extras. The request code identifies the PendingIntent.
 * Scheduling again with the same code replaces the earlier extras and alarm, and cancelling with
 * that code removes it. The overloads without a code use one fixed default, and init must run
 * first because it sets the context and the static instance.
 */
package com.evtetec.glendale.plugins;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evtetec.mobilenetwork.utils.BuildSettings;
import com.evtetec.mobilenetwork.utils.EnvironmentManager;
import com.evtetec.mobilenetwork.utils.Plugin;

import java.util.Calendar;

public class LocalNotificationPlugin extends Plugin {
	
	private static LocalNotificationPlugin mInstance = null;
	
	/**
	 * Used by both parameterless overloads, so they always address the same single alarm.
	 */
	private static final int LOCAL_NOTIFICATION_REQUEST_CODE = 26567767;
	
	private Context mContext;
	
	public static LocalNotificationPlugin getInstance() {
		return mInstance;
	}
	
	public void cancelLocalNotification() {
		cancelLocalNotification(LOCAL_NOTIFICATION_REQUEST_CODE);
	}
	
	/**
	 * Builds a PendingIntent matching the scheduled one: same receiver class and request code.
	 * Extras are ignored when PendingIntents are matched, so a fresh intent without them is enough
	 * for cancel to find the alarm.
	 */
	public void cancelLocalNotification(int requestCode) {
		// The Alarm Manager can cancel the notifications for us
		Intent intent = new Intent(mContext, LocalNotificationReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

		Log.d("LocalNotificationPlugin", "finished cancelling local notification for: " + Integer.toString(requestCode));
	}
	
	public void init(Application application, BuildSettings buildSettings) {
		// Stored before anything else so the schedule and cancel methods have a context.
		mContext = application;
		mLogger.setLogLevel(15);
		super.init(application, buildSettings);
		
		mInstance = this;
	}
	
	public void scheduleLocalNotification(int delaySeconds, String alertBody, String alertAction) {
		scheduleLocalNotification(LOCAL_NOTIFICATION_REQUEST_CODE, delaySeconds, alertBody, alertAction);
	}
	
	/**
	 * The delay is added to the current wall-clock time, so delaySeconds 3600 fires about an hour
	 * from now. The icon is looked up by name in the package given by the bundle identifier;
	 * getIdentifier returns 0 when no drawable has that name.
	 */
	public void scheduleLocalNotification(int requestCode, int delaySeconds, String alertBody, String alertAction) {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.SECOND, delaySeconds);

		// Get the proper icon for the messageIcon to be used by the Notification manager
		int messageIcon = mContext.getResources().getIdentifier("ui_notification_icon", "drawable", EnvironmentManager.getInstance().getBundleIdentifier());
		
		Intent intent = new Intent(mContext, LocalNotificationReceiver.class);
		intent.putExtra("message", alertBody);
		intent.putExtra("action", alertAction);
		intent.putExtra("icon", messageIcon);
		intent.putExtra("requestCode", requestCode);


		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP can wake the device at the set time. set replaces any earlier alarm for an
		// equal PendingIntent, so scheduling twice with one code leaves only the newer alarm.
		alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);

		Log.d("LocalNotificationPlugin", "finished scheduling local notification for: " + Integer.toString(requestCode));
	}
}
