/*
 * Robolectric tests for the background service's on/off cycle. The alarm toggle and the service
 * row in the main activity flip the saved AlarmEnabled flag, schedule or cancel the next alarm,
 * post or clear the notification, and start or stop the service. Screen broadcasts reschedule the
 * alarm only while that flag is on. Each test seeds shared preferences before launching the
 * activity or building the service, because both read the saved state when they start.
 */
package com.sellato.recite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

public class ServiceTest extends AppTest {

	/**
	 * Reads every notification posted through the shadow NotificationManager, so a cleared
	 * notification shows up as an empty list. SettingsDialogTest reuses this helper.
	 */
	static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Compared against the component of the started and stopped service intents that the
	 * activity's shadow records.
	 */
	static final String SERVICE = BackgroundService.class.getName();

	@Test
	public void theToggleSwitchesTheServiceOnAndTheRowSwitchesItOff() {
		MainActivity activity = launch();
		ToggleButton tbtn_alarm = (ToggleButton) activity.findViewById(R.id.tbtn_alarm);
		assertFalse(tbtn_alarm.isChecked());

		tbtn_alarm.performClick();
		assertTrue(prefs().getBoolean("AlarmEnabled", false));
		// The tolerance of 1000 lets the check pass however much time elapses between scheduling
		// and reading the alarm.
		assertEquals(5000, nextAlarmIn(), 1000);
		assertEquals(1, notifications().size());
		assertEquals(SERVICE, shadowOf(activity).getNextStartedService().getComponent().getClassName());
		// Capturing this pending intent before switching off lets the later check prove that this
		// exact intent was cancelled, not just that no alarm remains.
		PendingIntent card = alarms().peekNextScheduledAlarm().operation;

		// The row toggles the service rather than only stopping it, as the second click below
		// turns everything back on.
		activity.findViewById(R.id.ll_service).performClick();
		assertTrue(shadowOf(card).isCanceled());
		assertFalse(tbtn_alarm.isChecked());
		// The default of true makes this pass only if false was actually stored.
		assertFalse(prefs().getBoolean("AlarmEnabled", true));
		assertEquals(-1, nextAlarmIn());
		assertTrue(notifications().isEmpty());
		assertEquals(SERVICE, shadowOf(activity).getNextStoppedService().getComponent().getClassName());

		activity.findViewById(R.id.ll_service).performClick();
		assertTrue(tbtn_alarm.isChecked());
		assertTrue(prefs().getBoolean("AlarmEnabled", false));
	}

	@Test
	public void withTheNotificationHiddenNoneIsPosted() {
		// With "hide" saved, enabling still sets the flag but posts no notification.
		prefs().edit().putString("saved_shownotification", "hide").commit();
		launch().findViewById(R.id.tbtn_alarm).performClick();
		assertTrue(prefs().getBoolean("AlarmEnabled", false));
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void openingTheAppAgainRestoresTheSavedState() {
		prefs().edit().putBoolean("AlarmEnabled", true).commit();
		MainActivity activity = launch();
		assertTrue(((ToggleButton) activity.findViewById(R.id.tbtn_alarm)).isChecked());
		assertEquals(5000, nextAlarmIn(), 1000);
		assertEquals(SERVICE, shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void whileTheServiceRunsScreenEventsSetTheNextCard() {
		prefs().edit().putBoolean("AlarmEnabled", true).commit();
		// Only create() is run, which the test relies on to get the screen receiver registered.
		// The destroy() at the end checks that it is removed.
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();

		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Lets the queued broadcast reach the receiver before the alarm is read.
		idle();
		assertEquals(5 * 60 * 1000, nextAlarmIn(), 1000);
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertEquals(5000, nextAlarmIn(), 1000);
		// Consuming the alarm set on screen-on means the check after USER_PRESENT can only pass if
		// that broadcast scheduled a new one.
		alarms().getNextScheduledAlarm();
		app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals(5000, nextAlarmIn(), 1000);

		service.destroy();
		// After destroy, no registered receiver may be a ScreenReceiver.
		for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
			assertFalse(wrapper.getBroadcastReceiver() instanceof ScreenReceiver);
		}
	}

	@Test
	public void screenEventsSetNothingWhileTheServiceIsOff() {
		// AlarmEnabled is never set here, so a screen event must leave no alarm, which the test
		// reads as -1.
		Robolectric.buildService(BackgroundService.class).create();
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertEquals(-1, nextAlarmIn());
	}
}
