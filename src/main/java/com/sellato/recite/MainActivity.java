package com.sellato.recite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Launcher activity. Opens the shared preferences, puts the word database in place on the first
 * start and shows MainSettingFragment.
 */
public class MainActivity extends FragmentActivity {
	public static SharedPreferences settings;
	/**
	 * Folder of the word database, taken from the context so that it is the app's own data folder.
	 */
	public static String DB_PATH = "";
	public static String DB_NAME_DST = "recite.db";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = getSharedPreferences("recite_Preference", MODE_PRIVATE);
		DB_PATH = getDatabasePath(DB_NAME_DST).getParent() + "/";
		// Only the first start copies the shipped database, so later starts keep the user's copy.
		File dbfile = new File(DB_PATH + DB_NAME_DST);
		if (!dbfile.exists()) {
			try {
				dbfile.getParentFile().mkdirs();
				InputStream in = getAssets().open(DB_NAME_DST);
				OutputStream out = new FileOutputStream(dbfile);
				byte[] buffer = new byte[4096];
				int length;
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
				out.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new MainSettingFragment()).commit();
		}
	}
}
