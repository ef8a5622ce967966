/*
 * Robolectric tests for the settings dialog opened from the main activity. One button saves the
 * word-source checkboxes and refuses to save when every box is unticked. Another button saves the
 * card settings and re-arms the alarm only while AlarmEnabled is on. Results are read back through
 * the toast text, shared preferences and the scheduled alarm.
 */
package com.sellato.recite;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellato.recite.common.CommonOperation;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsDialogTest extends AppTest {

	/**
	 * Clicks the settings row and runs the looper so the dialog shows, then returns the latest
	 * dialog Robolectric recorded.
	 */
	static Dialog openSettings() {
		launch().findViewById(R.id.ll_setting).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Walks the view tree depth-first, unticking every CheckBox and recursing into groups while
	 * leaving other views alone. Calling it on the root view reaches every checkbox whatever its
	 * id.
	 */
	static void untickAll(View view) {
		if (view instanceof CheckBox) {
			((CheckBox) view).setChecked(false);
		} else if (view instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
				untickAll(((ViewGroup) view).getChildAt(k));
			}
		}
	}

	@Test
	public void theWordSourcesAreSaved() {
		Dialog dialog = openSettings();
		// toefl starts ticked with fresh preferences, so the default is checked before it is
		// changed.
		assertTrue(((CheckBox) dialog.findViewById(R.id.cb_toefl)).isChecked());
		((CheckBox) dialog.findViewById(R.id.cb_toefl)).setChecked(false);
		((CheckBox) dialog.findViewById(R.id.cb_mywordbank)).setChecked(false);
		dialog.findViewById(R.id.setup_wordlevel).performClick();
		assertEquals("設定完成", toast());
		assertFalse(prefs().getBoolean("toefl", true));
		assertFalse(prefs().getBoolean("mywordbank", true));
		// toeic_34 was never touched, so finding it stored as true shows the button writes every
		// box, not only the changed ones.
		assertTrue(prefs().getBoolean("toeic_34", false));
	}

	@Test
	public void noSourceTickedIsRefused() {
		Dialog dialog = openSettings();
		untickAll(dialog.findViewById(R.id.cb_toefl).getRootView());
		dialog.findViewById(R.id.setup_wordlevel).performClick();
		assertEquals("請至少選擇一項", toast());
		// contains() rather than getBoolean shows that nothing at all was written when the choice
		// is refused.
		assertFalse(prefs().contains("toefl"));
	}

	@Test
	public void setupSavesTheCardSettingsAndReArmsTheAlarm() {
		prefs().edit().putBoolean("AlarmEnabled", true).commit();
		Dialog dialog = openSettings();
		// Sets up the notification bar first, so the empty check later reflects the saved hide
		// choice rather than a notification that never existed.
		CommonOperation.SetupNotificationBar(app());
		assertEquals("30", ((EditText) dialog.findViewById(R.id.edit_frequency)).getText().toString());
		((EditText) dialog.findViewById(R.id.edit_frequency)).setText("60");
		((EditText) dialog.findViewById(R.id.edit_duration)).setText("9");
		((Spinner) dialog.findViewById(R.id.sp_webdict)).setSelection(1);
		((Spinner) dialog.findViewById(R.id.sp_windowcolor)).setSelection(7);
		((Spinner) dialog.findViewById(R.id.sp_txtsize)).setSelection(2);
		((Spinner) dialog.findViewById(R.id.sp_shownotification)).setSelection(1);
		((Spinner) dialog.findViewById(R.id.sp_autovoice)).setSelection(1);
		// Drains any alarm scheduled at launch, so the 60000 check below can only see the alarm
		// the setup button schedules.
		alarms().getNextScheduledAlarm();
		// Lets the spinner selections settle so the selected view shows the chosen text.
		idle();
		assertEquals("大", ((TextView) ((Spinner) dialog.findViewById(R.id.sp_txtsize)).getSelectedView()).getText().toString());

		dialog.findViewById(R.id.btn_setup).performClick();
		assertEquals("設定完成", toast());
		assertEquals(60, prefs().getInt("window_frequency", 0));
		assertEquals(9, prefs().getInt("window_duration", 0));
		// Spinner positions are stored as text rather than indexes; for example, webdict position
		// 1 becomes "y".
		assertEquals("y", prefs().getString("saved_webdict", ""));
		assertEquals("自動", prefs().getString("saved_windowcolor", ""));
		assertEquals("大", prefs().getString("saved_windowtxtsize", ""));
		assertEquals("hide", prefs().getString("saved_shownotification", ""));
		assertEquals("開啟", prefs().getString("saved_autovoice", ""));
		// With the flag on, saving re-arms at the new frequency, so 60 becomes about 60000 ms
		// until the next alarm.
		assertEquals(60000, nextAlarmIn(), 1000);
		assertTrue(ServiceTest.notifications().isEmpty());

		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void setupOnlyStoresTheFrequencyWhileTheServiceIsOff() {
		Dialog dialog = openSettings();
		// Clears any launch alarm, so the -1 check reflects only what setup did.
		alarms().getNextScheduledAlarm();
		((EditText) dialog.findViewById(R.id.edit_frequency)).setText("60");
		dialog.findViewById(R.id.btn_setup).performClick();
		assertEquals(60, prefs().getInt("window_frequency", 0));
		// With AlarmEnabled unset, the frequency is stored but no alarm is set.
		assertEquals(-1, nextAlarmIn());

		((EditText) dialog.findViewById(R.id.edit_frequency)).setText("");
		dialog.findViewById(R.id.btn_setup).performClick();
		// An empty field is refused with a toast, and the earlier 60 stays stored.
		assertEquals("請輸入秒數", toast());
		assertEquals(60, prefs().getInt("window_frequency", 0));
	}
}
