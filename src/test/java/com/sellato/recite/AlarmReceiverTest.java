/*
 * Robolectric tests fire the app's alarm into AlarmReceiver and read the cards back from the
 * shadow window manager. They check text, styling, speech and the card's lifetime, and that the
 * next alarm is set even when no card can be shown. Each test starts from a launched app whose
 * only ticked source is my word bank holding apple, so each card shows that word.
 */
package com.sellato.recite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sellato.recite.common.CommonOperation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AlarmReceiverTest extends AppTest {

	@Before
	public void appStartedOnceWithOneWord() throws Exception {
		launch();
		ShadowSettings.setCanDrawOverlays(true);
		// Each bank entry is word, meaning and type, each followed by ●.
		prefs().edit().putString("MyWordBank", "apple●蘋果●n.●").commit();
		// Pronunciations are keyed by the three fields joined without separators.
		CommonOperation.AddPronunciation(app(), "apple蘋果n.", "ˈæpəl");
		onlySources("mywordbank");
	}

	/**
	 * Only windows holding a tv_word view count as cards, so other windows added by the launch are
	 * ignored.
	 */
	static List<View> cards() {
		WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		List<View> cards = new ArrayList<View>();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view.findViewById(R.id.tv_word) != null) {
				cards.add(view);
			}
		}
		return cards;
	}

	/** Fires the alarm the app set, as Android would: the fired alarm is gone. */
	static void fireAlarm() throws Exception {
		// An alarm due now is set and sent. getNextScheduledAlarm takes it off the shadow's list,
		// so nextAlarmIn afterwards sees the alarm the receiver set.
		CommonOperation.SetAlarm(app(), 0);
		alarms().getNextScheduledAlarm().operation.send();
		idle();
	}

	static String text(View card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	@Test
	public void theAlarmShowsAWordCardForItsDurationAndSetsTheNextOne() throws Exception {
		prefs().edit().putInt("window_duration", 9).putInt("window_frequency", 60)
				.putString("saved_autovoice", "開啟").commit();
		fireAlarm();

		assertEquals(1, cards().size());
		View card = cards().get(0);
		assertEquals("apple", text(card, R.id.tv_word));
		assertEquals("ˈæpəl", text(card, R.id.tv_pronunication));
		assertEquals("蘋果", text(card, R.id.tv_desc));
		assertEquals("n.", text(card, R.id.tv_type));
		// A 60 s frequency gives about 60000 ms, with a second of slack for elapsed time.
		assertEquals(60000, nextAlarmIn(), 1000);

		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadow engine never initialises itself, so success is reported by hand to reach the
		// speak call.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("apple", shadowOf(tts).getLastSpokenText());

		// With a 9 s duration the card is still up after 8 s and gone once the ninth second
		// passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(1, cards().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(cards().isEmpty());
	}

	@Test
	public void theCardTakesTheSavedColourAndTextSize() throws Exception {
		fireAlarm();
		View card = cards().get(0);
		float medium = ((TextView) card.findViewById(R.id.tv_desc)).getTextSize();
		assertEquals(View.VISIBLE, card.findViewById(R.id.tv_pronunication).getVisibility());
		// Speech is off by default, so no engine was made.
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

		prefs().edit().putString("saved_windowcolor", "紅").putString("saved_windowtxtsize", "大").commit();
		CommonOperation.AddPronunciation(app(), "apple蘋果n.", "");
		fireAlarm();
		// The first card is still shown because the clock never advanced, so the new card is the
		// second one.
		card = cards().get(1);
		int color = ((ColorDrawable) card.getBackground()).getColor();
		// The colour is checked by channel ranges instead of one exact value.
		assertTrue(Color.red(color) > 150 && Color.green(color) < 100 && Color.blue(color) < 100);
		assertTrue(((TextView) card.findViewById(R.id.tv_desc)).getTextSize() > medium);
		assertEquals(View.GONE, card.findViewById(R.id.tv_pronunication).getVisibility());
	}

	@Test
	public void withNoWordNoCardShowsButTheNextIsSet() throws Exception {
		prefs().edit().putString("MyWordBank", "").commit();
		fireAlarm();
		assertTrue(cards().isEmpty());
		assertEquals("我的單字庫目前沒有單字可供顯示", toast());
		// No frequency is saved here, so the 30 s default applies.
		assertEquals(30000, nextAlarmIn(), 1000);
	}

	@Test
	public void withoutThePermissionNoCardShowsButTheNextIsSet() throws Exception {
		ShadowSettings.setCanDrawOverlays(false);
		fireAlarm();
		assertTrue(cards().isEmpty());
		assertEquals(30000, nextAlarmIn(), 1000);
	}
}
