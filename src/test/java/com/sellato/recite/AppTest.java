/*
 * Shared base for the app's Robolectric tests. It resets the dialogs' static open flags before
 * each test. Its helpers launch MainActivity, run the main looper, pick word sources, read
 * preferences, toasts and dialogs, and inspect the next alarm. LEVELS lists each word-source key
 * other than mywordbank.
 */
package com.sellato.recite;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** Shared steps of the app's tests: the app is launched and driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Forty keys: the six named sources at 0 to 5, then toeic_1 to toeic_34 at 6 to 39.
	 */
	public static final String[] LEVELS = new String[40];
	static {
		String[] named = { "wordlevel1", "wordlevel2", "wordlevel3", "festival", "frequencyphrase", "toefl" };
		System.arraycopy(named, 0, LEVELS, 0, 6);
		for (int k = 1; k <= 34; k++) {
			// 5 + k puts toeic_1 at index 6 and toeic_34 at 39.
			LEVELS[5 + k] = "toeic_" + k;
		}
	}

	@Before
	public void closeDialogsOfEarlierTests() {
		// The dialogs' open flags are static and outlive a test's activity.
		MyWordBankFragment.bCreated = false;
		AllWordBankFragment.bCreated = false;
		WebViewDialogFragment.bCreated = false;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		return app().getSharedPreferences("recite_Preference", Context.MODE_PRIVATE);
	}

	public static MainActivity launch() {
		// setup takes the activity through create, start and resume; the idle then runs what those
		// posted.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	public static void idle() {
		// Runs the tasks already due on the main looper without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ticks only the given word sources, my word bank included. */
	public static void onlySources(String... keys) {
		// Each source is cleared first, mywordbank included, so only the given keys end up ticked.
		SharedPreferences.Editor editor = prefs().edit().putBoolean("mywordbank", false);
		for (String level : LEVELS) {
			editor.putBoolean(level, false);
		}
		for (String key : keys) {
			editor.putBoolean(key, true);
		}
		editor.commit();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	public static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** Milliseconds from now to the next card, or -1 when none is set. */
	public static long nextAlarmIn() {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// Measured against wall-clock time, so callers compare with a tolerance.
		return alarm == null ? -1 : alarm.triggerAtTime - new Date().getTime();
	}

	public static View row(ListView listview, int position) {
		// A fresh row is built with no recycled view, so it can be read without laying out the
		// list.
		return listview.getAdapter().getView(position, null, listview);
	}
}
