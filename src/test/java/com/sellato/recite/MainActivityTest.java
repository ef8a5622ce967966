/*
 * Tests the first and later starts of MainActivity. The main screen must show, and the shipped
 * word database is copied into the app's data folder once. The user's copy and word bank must
 * survive a relaunch. The overlay permission dialog sends the user to the settings screen, or
 * warns on cancel.
 */
package com.sellato.recite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import com.sellato.recite.common.CommonOperation;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

public class MainActivityTest extends AppTest {

	@Test
	public void firstStartShowsTheMainScreenAndPutsTheDatabaseInPlace() {
		MainActivity activity = launch();
		for (int id : new int[] { R.id.ll_mywordbank, R.id.ll_setting, R.id.ll_service, R.id.tbtn_alarm }) {
			assertTrue(activity.findViewById(id).isShown());
		}
		File db = new File(MainActivity.DB_PATH + MainActivity.DB_NAME_DST);
		assertTrue(db.exists());
		// The copy must land under the app's own data directory.
		assertTrue(db.getPath().startsWith(app().getApplicationInfo().dataDir));
		assertEquals("", prefs().getString("MyWordBank", ""));
		// The copied database must yield a non-empty random word.
		assertNotEquals("", CommonOperation.GetRandomWordFromDB(activity).word);
	}

	@Test
	public void aSecondStartKeepsTheUsersDatabaseAndWordBank() {
		launch();
		SQLiteDatabase database = SQLiteDatabase.openDatabase(MainActivity.DB_PATH + MainActivity.DB_NAME_DST, null, 0);
		// Every word but apple is deleted from the copied database; if the relaunch copied the
		// file again, other words could be picked.
		database.execSQL("delete from word_eng where word <> ?", new Object[] { "apple" });
		database.close();
		prefs().edit().putString("MyWordBank", "cat●貓●自訂單字●").commit();

		MainActivity activity = launch();
		// Sources are set after the launch so that only wordlevel1 is ticked when the random word
		// is drawn.
		onlySources("wordlevel1");
		assertEquals("apple", CommonOperation.GetRandomWordFromDB(activity).word);
		assertEquals("cat●貓●自訂單字●", MainActivity.settings.getString("MyWordBank", ""));
	}

	@Test
	public void withoutTheOverlayPermissionTheAppAsksForIt() {
		MainActivity activity = launch();
		AlertDialog dialog = alert();
		assertTrue(dialog.isShowing());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
		// The request names this app's package so the settings screen opens on its entry.
		assertEquals("package:com.sellato.recite", request.getDataString());

		ShadowSettings.setCanDrawOverlays(true);
		// The grant is in place before the result comes back, so the success toast is shown.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals("單字卡視窗所需權限已開啟", toast());
	}

	@Test
	public void cancellingThePermissionDialogWarns() {
		launch();
		click(alert(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("單字卡視窗所需權限未開啟，單字卡視窗將無法顯示", toast());
	}
}
