/*
 * Tests the all-words dialog opened over the main screen. It covers the search box and category
 * bar narrowing the list, and the heart adding or removing a word in my word bank together with
 * its pronunciation. It also covers speaking a word, opening the dictionary dialog and closing the
 * whole dialog, with rows built straight from the list's adapter.
 */
package com.sellato.recite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellato.recite.common.CommonOperation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

public class AllWordBankTest extends AppTest {
	FragmentManager fm;
	AllWordBankFragment allwords;

	@Before
	public void openAllWords() {
		// US English is declared available to the shadow speech engine, which the speak test
		// needs.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		fm = launch().getSupportFragmentManager();
		// shown the way the settings dialog's btn_all listener shows it
		new AllWordBankFragment().show(fm, "SearchVendorFragment");
		idle();
		allwords = (AllWordBankFragment) fm.findFragmentByTag("SearchVendorFragment");
	}

	View view(int id) {
		return allwords.getView().findViewById(id);
	}

	String summary() {
		return ((TextView) view(R.id.tv_summary)).getText().toString();
	}

	View row(int position) {
		return row((ListView) view(R.id.listview_result), position);
	}

	ViewGroup menu() {
		// The category buttons sit inside the menu view's first child.
		return (ViewGroup) ((ViewGroup) view(R.id.listview_menu)).getChildAt(0);
	}

	void assertChosen(String category) {
		for (int k = 0; k < menu().getChildCount(); k++) {
			Button button = (Button) menu().getChildAt(k);
			// Only the chosen button may have the 0xFF1565C0 background; each failure names the
			// button.
			boolean selectedLook = ((ColorDrawable) button.getBackground()).getColor() == 0xFF1565C0;
			assertEquals(button.getText().toString(), button.getText().toString().equals(category), selectedLook);
		}
	}

	@Test
	public void searchAndTheCategoryBarFilterTheWords() {
		// With no filter the list holds six words. APP matches apple, so the search ignores case.
		assertEquals("共 6 筆搜尋結果.", summary());
		assertEquals(4, menu().getChildCount());
		assertChosen("全部單字");

		((EditText) view(R.id.et_search)).setText("APP");
		assertEquals("共 1 筆搜尋結果.", summary());
		assertEquals(View.VISIBLE, view(R.id.btn_del).getVisibility());
		view(R.id.btn_del).performClick();
		assertEquals("", ((EditText) view(R.id.et_search)).getText().toString());
		assertEquals(View.GONE, view(R.id.btn_del).getVisibility());
		assertEquals("共 6 筆搜尋結果.", summary());

		// The third button is the v. category, and its filter combines with the search text.
		menu().getChildAt(2).performClick();
		assertChosen("v.");
		assertEquals("共 2 筆搜尋結果.", summary());
		((EditText) view(R.id.et_search)).setText("bor");
		assertEquals("共 1 筆搜尋結果.", summary());
		assertEquals("borrow", ((TextView) row(0).findViewById(R.id.tv_word)).getText().toString());
	}

	static int heart(View row) {
		// The heart is told apart by the drawable resource it was created from.
		return shadowOf(row.findViewById(R.id.btn_fav).getBackground()).getCreatedFromResId();
	}

	@Test
	public void theHeartAddsAndRemovesAFavouriteWithItsPronunciation() {
		// crabapple's entry ends with the same fields as apple's, so removing apple must leave it
		// whole.
		prefs().edit().putString("MyWordBank", "crabapple●蘋果●n.●").commit();
		assertEquals(R.drawable.ic_nolove, heart(row(0)));
		row(0).findViewById(R.id.btn_fav).performClick();
		// A new favourite goes in front of the existing entries, and its pronunciation is saved
		// under the joined key.
		assertEquals("apple●蘋果●n.●crabapple●蘋果●n.●", prefs().getString("MyWordBank", ""));
		assertEquals("ˈæpəl", CommonOperation.GetPronunciation(app(), "apple蘋果n."));
		assertEquals(R.drawable.ic_love, heart(row(0)));

		row(0).findViewById(R.id.btn_fav).performClick();
		assertEquals("crabapple●蘋果●n.●", prefs().getString("MyWordBank", ""));
		assertEquals("", CommonOperation.GetPronunciation(app(), "apple蘋果n."));
		assertEquals(R.drawable.ic_nolove, heart(row(0)));
	}

	@Test
	public void speakTranslateAndBack() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		row(0).findViewById(R.id.btn_speak).performClick();
		assertEquals("apple", shadowOf(tts).getLastSpokenText());

		row(0).findViewById(R.id.btn_translate).performClick();
		idle();
		assertNotNull(fm.findFragmentByTag("WebViewDialogFragment"));

		// This back button belongs to the all-words dialog; it closes the dialog and clears its
		// open flag.
		view(R.id.btn_back).performClick();
		idle();
		assertNull(fm.findFragmentByTag("SearchVendorFragment"));
		assertFalse(AllWordBankFragment.bCreated);
	}
}
