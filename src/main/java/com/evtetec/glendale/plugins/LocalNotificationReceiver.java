/*
 * Runs when a scheduled alarm fires. It reads the message, action label, icon and request code
 * from the intent, then posts an auto-cancelling notification titled with the app's label. Tapping
 * the notification or its single action button opens the app's launcher activity.
 */
package com.evtetec.glendale.plugins;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Posts the notification that LocalNotificationPlugin scheduled, built from the alarm intent's
 * extras. The request code is the notification's id, so a new schedule with the same code
 * replaces it.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		String action = intent.getStringExtra("action");
		int icon = intent.getIntExtra("icon", 0);
		// A missing extra reads as 0, so alarms without a request code all share notification id
		// 0.
		int requestCode = intent.getIntExtra("requestCode", 0);

		// The notification and its action open the app's launcher activity
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The request code keeps each notification's PendingIntent distinct; FLAG_UPDATE_CURRENT
		// lets a later schedule with the same code reuse the existing one with the new launch
		// intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(message)
				.setContentIntent(contentIntent)
				.addAction(icon, action, contentIntent)
				.setAutoCancel(true)
				.build();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(requestCode, notification);

		Log.d("LocalNotificationReceiver", "posted local notification for: " + Integer.toString(requestCode));
	}
}
