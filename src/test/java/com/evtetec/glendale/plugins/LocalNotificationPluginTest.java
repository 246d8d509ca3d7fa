/*
 * Schedules, replaces and cancels an alarm through LocalNotificationPlugin. It then fires one
 * alarm and checks that the receiver posts the notification with its text, app-label title, icon
 * and action button.
 */
package com.evtetec.glendale.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evtetec.glendale.launchpadframework.LaunchedApp;
import com.evtetec.glendale.launchpadframework.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class LocalNotificationPluginTest extends LaunchedApp {

	@Test
	public void scheduleSetsAnAlarmThatPostsTheNotificationAndCancelRemovesIt() throws Exception {
		launch();
		Context context = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		LocalNotificationPlugin plugin = LocalNotificationPlugin.getInstance();

		long before = System.currentTimeMillis();
		plugin.scheduleLocalNotification(7, 60, "Come back", "Play");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The delay is given in seconds and scheduled as milliseconds on the wall clock, so 60
		// lands between 60000 ms after "before" and 60000 ms after now.
		assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);

		// The same request code replaces the alarm; cancel removes it
		plugin.scheduleLocalNotification(7, 120, "Come back later", "Open");
		// Rescheduling request code 7 leaves only one alarm pending.
		assertEquals(1, alarms.getScheduledAlarms().size());
		plugin.cancelLocalNotification(7);
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// This overload takes no request code, and its alarm is fired by hand rather than by
		// waiting.
		plugin.scheduleLocalNotification(0, "Your turn", "Play");
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(26567767);
		assertEquals("Your turn", shadowOf(notification).getContentText());
		assertEquals("LaunchPad Framework", shadowOf(notification).getContentTitle());
		assertEquals(R.drawable.ui_notification_icon, notification.getSmallIcon().getResId());
		assertEquals("Play", notification.actions[0].title);
	}
}
