/*
 * Robolectric test of the dictionary dialog opened from a word-bank row's translate button. The
 * fragment is looked up by tag, shows the word and loads a lookup URL chosen by the saved_webdict
 * preference. A second click while the dialog is open adds no second fragment.
 */
package com.sellato.recite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class WebViewDialogFragmentTest extends AppTest {

	/**
	 * Reads the URL most recently loaded into the dialog's WebView, through its Robolectric
	 * shadow.
	 */
	static String loadedUrl(WebViewDialogFragment dialog) {
		return shadowOf((WebView) dialog.getView().findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void translateOpensOneDictionaryDialogAtATime() {
		// One entry stored as word●meaning●type●, so the list has exactly one row, at index 0.
		prefs().edit().putString("MyWordBank", "apple●蘋果●n.●").commit();
		MainActivity activity = launch();
		activity.findViewById(R.id.ll_mywordbank).performClick();
		idle();
		FragmentManager fm = activity.getSupportFragmentManager();
		MyWordBankFragment wordbank = (MyWordBankFragment) fm.findFragmentByTag("MyWordBankFragment");
		View row = row((ListView) wordbank.getView().findViewById(R.id.listview), 0);

		row.findViewById(R.id.btn_translate).performClick();
		idle();
		WebViewDialogFragment dialog = (WebViewDialogFragment) fm.findFragmentByTag("WebViewDialogFragment");
		assertTrue(dialog.getDialog().isShowing());
		assertEquals("apple", ((TextView) dialog.getView().findViewById(R.id.tv_word)).getText().toString());
		// With saved_webdict unset, the Google Translate URL is used with the word appended.
		assertEquals("https://translate.google.com.tw/?hl=zh-TW#en/zh-TW/apple", loadedUrl(dialog));

		row.findViewById(R.id.btn_translate).performClick();
		idle();
		// assertSame proves the second click kept the shown dialog instead of replacing it.
		assertSame(dialog, fm.findFragmentByTag("WebViewDialogFragment"));

		dialog.getView().findViewById(R.id.btn_back).performClick();
		idle();
		assertNull(fm.findFragmentByTag("WebViewDialogFragment"));
		// Set only after the dialog is dismissed, so the next open reads "y" and loads the Yahoo
		// search URL for the same word.
		prefs().edit().putString("saved_webdict", "y").commit();
		row.findViewById(R.id.btn_translate).performClick();
		idle();
		dialog = (WebViewDialogFragment) fm.findFragmentByTag("WebViewDialogFragment");
		assertEquals("https://tw.search.yahoo.com/search?fr=ush_dict&ei=utf-8&v=0&p=apple", loadedUrl(dialog));
	}
}
