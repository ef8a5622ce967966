/*
 * Each alarm delivery first re-arms the one-shot alarm from the saved frequency. Then, when
 * overlays are allowed and a random word is found, it inflates a word card and styles it from the
 * saved colour and text size. The card is added as an overlay window, the word is spoken if voice
 * is on, and the window is removed after the saved duration. All settings come from the same
 * preference file MainActivity opens.
 */
package com.sellato.recite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sellato.recite.common.CommonOperation;

import java.util.Date;
import java.util.Locale;

/**
 * Shows one word card over other apps each time the alarm fires, then sets the next alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Fallbacks in seconds when nothing is saved: a card every 30 s (30000 ms) that stays up 7 s
	 * (7000 ms).
	 */
	int DEFAULT_FREQUENCY = 30;
	int DEFAULT_DURATION = 7;
	// 藍, 紅, 綠, 橘, 黑, 紫, 灰, in the order of the setting dialog's colour list
	static final String[] COLOR_NAMES = { "藍", "紅", "綠", "橘", "黑", "紫", "灰" };
	/**
	 * Matched to COLOR_NAMES by index, so both arrays must keep the same length and order; the
	 * default name 藍 selects the first entry.
	 */
	static final int[] COLORS = { 0xFF1565C0, 0xFFC62828, 0xFF2E7D32, 0xFFEF6C00, 0xFF000000, 0xFF6A1B9A,
			0xFF616161 };
	TextToSpeech tts;

	@Override
	public void onReceive(final Context context, Intent intent) {
		SharedPreferences settings = context.getSharedPreferences("recite_Preference", Context.MODE_PRIVATE);
		// The receiver may run before MainActivity in this process, so the database folder is
		// taken from the context here too.
		MainActivity.DB_PATH = context.getDatabasePath(MainActivity.DB_NAME_DST).getParent() + "/";

		// The alarm is one-shot, so the next card is set first, whatever happens to this one.
		int window_frequency = settings.getInt("window_frequency", DEFAULT_FREQUENCY);
		CommonOperation.SetAlarm(context, window_frequency * 1000);

		// Above API 22, drawing over other apps needs the user's grant. Without it the receiver
		// stops here, after the next alarm is already set.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !Settings.canDrawOverlays(context)) {
			return;
		}
		final WordInfo wordinfo = CommonOperation.GetRandomWordFromDB(context);
		// An empty word means none could be picked, so no card is shown.
		if (wordinfo.word.equals("")) {
			return;
		}

		// The window and the speech engine outlive onReceive, so they are tied to the application
		// context rather than the receiver's short-lived one.
		final Context appcontext = context.getApplicationContext();
		final View cardview = LayoutInflater.from(appcontext).inflate(R.layout.wordwindow, null);
		TextView tv_word = (TextView) cardview.findViewById(R.id.tv_word);
		TextView tv_pronunciation = (TextView) cardview.findViewById(R.id.tv_pronunication);
		TextView tv_desc = (TextView) cardview.findViewById(R.id.tv_desc);
		TextView tv_type = (TextView) cardview.findViewById(R.id.tv_type);
		tv_word.setText(wordinfo.word);
		tv_pronunciation.setText(wordinfo.pronunciation);
		tv_pronunciation.setVisibility(wordinfo.pronunciation.equals("") ? View.GONE : View.VISIBLE);
		tv_desc.setText(wordinfo.desc);
		tv_type.setText(wordinfo.type);

		// 自動 and any unknown name pick one of the seven colours per card.
		int color = COLORS[(int) ((new Date()).getTime() % COLORS.length)];
		// A saved name that matches overrides the time-based pick; with no match the modulo choice
		// stays, e.g. a time of 1000003 ms gives index 1000003 % 7 = 4.
		String saved_windowcolor = settings.getString("saved_windowcolor", "藍");
		for (int k = 0; k < COLOR_NAMES.length; k++) {
			if (COLOR_NAMES[k].equals(saved_windowcolor)) {
				color = COLORS[k];
			}
		}
		cardview.setBackgroundColor(color);

		String saved_windowtxtsize = settings.getString("saved_windowtxtsize", "中");
		// Text sizes are in sp: 小 gives 14, 大 gives 28, and 中 or anything else gives 20. The word
		// line is 1.5 times larger, e.g. 30 sp at the default.
		float txtsize = 20;
		if (saved_windowtxtsize.equals("小")) {
			txtsize = 14;
		} else if (saved_windowtxtsize.equals("大")) {
			txtsize = 28;
		}
		tv_word.setTextSize(txtsize * 1.5f);
		tv_pronunciation.setTextSize(txtsize);
		tv_desc.setTextSize(txtsize);
		tv_type.setTextSize(txtsize);

		// From API 26 overlays must use TYPE_APPLICATION_OVERLAY, and older releases use
		// TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		final WindowManager windowmanager = (WindowManager) appcontext.getSystemService(Context.WINDOW_SERVICE);
		windowmanager.addView(cardview, params);

		// Speech is on only for the exact value 開啟. The engine initialises asynchronously, so the
		// word is spoken in onInit, slowed to 0.8 and in US English, and only on success.
		if (settings.getString("saved_autovoice", "關閉").equals("開啟")) {
			tts = new TextToSpeech(appcontext, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						tts.setSpeechRate(0.8f);
						tts.setLanguage(Locale.US);
						tts.speak(wordinfo.word, TextToSpeech.QUEUE_FLUSH, null);
					}
				}
			});
		}

		// The removal runs on the main looper after the saved duration in seconds, e.g. the
		// default 7 gives 7000 ms. The speech engine, if one was made, is shut down along with the
		// card.
		int window_duration = settings.getInt("window_duration", DEFAULT_DURATION);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				windowmanager.removeView(cardview);
				if (tts != null) {
					tts.shutdown();
				}
			}
		}, window_duration * 1000);
	}
}
