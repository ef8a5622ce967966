/*
 * Checks that a boot broadcast re-arms or cancels the card alarm according to the saved service
 * flag, and that the service's notification opens MainActivity.
 */
package com.sellato.recite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.sellato.recite.common.CommonOperation;

import org.junit.Test;

public class BootAndNotificationTest extends AppTest {

	static void boot() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
	}

	@Test
	public void bootReArmsTheAlarmWhenTheServiceIsOn() {
		// A saved frequency of 45 s should give an alarm about 45000 ms away.
		prefs().edit().putBoolean("AlarmEnabled", true).putInt("window_frequency", 45).commit();
		boot();
		assertEquals(45000, nextAlarmIn(), 1000);
	}

	@Test
	public void bootCancelsTheAlarmWhenTheServiceIsOff() {
		// AlarmEnabled is unset here, so the boot must cancel this alarm.
		CommonOperation.SetAlarm(app(), 5000);
		boot();
		assertEquals(-1, nextAlarmIn());
	}

	@Test
	public void tappingTheNotificationOpensTheApp() throws Exception {
		// Turning the service on is what posts the notification.
		launch().findViewById(R.id.tbtn_alarm).performClick();
		Notification notification = ServiceTest.notifications().get(0);
		notification.contentIntent.send();
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
	}
}
