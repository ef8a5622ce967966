/*
 * Drives the my-word-bank screen opened from the main screen. It covers adding, editing and
 * deleting custom words through their dialogs, dimming meanings and speaking a word. It also
 * covers the email backup and importing from a file picked in the file browser. Assertions read
 * the stored MyWordBank string, stored pronunciations, toasts and rows built from the list's
 * adapter, where new words appear at row 0.
 */
package com.sellato.recite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellato.recite.common.CommonOperation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

import ua.com.vassiliev.androidfilebrowser.FileBrowserActivity;

public class MyWordBankTest extends AppTest {
	MainActivity activity;
	MyWordBankFragment wordbank;

	void open() {
		activity = launch();
		// The word bank opens as a fragment tagged MyWordBankFragment.
		activity.findViewById(R.id.ll_mywordbank).performClick();
		idle();
		wordbank = (MyWordBankFragment) activity.getSupportFragmentManager().findFragmentByTag("MyWordBankFragment");
	}

	ListView list() {
		return (ListView) wordbank.getView().findViewById(R.id.listview);
	}

	String shown(int position, int id) {
		return ((TextView) row(list(), position).findViewById(id)).getText().toString();
	}

	/**
	 * Fills name, meaning and pronunciation in the word dialog and confirms it.
	 */
	static void fill(AlertDialog dialog, String name, String desc, String pronounce) {
		((EditText) dialog.findViewById(R.id.et_name)).setText(name);
		((EditText) dialog.findViewById(R.id.et_desc)).setText(desc);
		((EditText) dialog.findViewById(R.id.et_pronounce)).setText(pronounce);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	void add(String name, String desc, String pronounce) {
		wordbank.getView().findViewById(R.id.btn_add).performClick();
		fill(alert(), name, desc, pronounce);
	}

	@Test
	public void customWordsAreAddedOnceAndNeedANameAndMeaning() {
		open();
		assertEquals("我的單字庫目前沒有單字", toast());
		add("cat", "貓", "kæt");
		assertEquals("已將單字cat存入我的單字庫", toast());
		// Custom words get the type 自訂單字. The pronunciation is kept apart from the bank string and
		// shows on the row.
		assertEquals("cat●貓●自訂單字●", prefs().getString("MyWordBank", ""));
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("kæt", shown(0, R.id.tv_pronunication));

		// A duplicate, a missing name or a missing meaning is refused with a toast, and the list
		// keeps one word.
		add("cat", "貓", "");
		assertEquals("單字cat已存在我的單字庫", toast());
		add("", "狗", "");
		assertEquals("請輸入單字名稱與單字說明", toast());
		add("dog", "", "");
		assertEquals("請輸入單字名稱與單字說明", toast());
		assertEquals(1, list().getAdapter().getCount());
	}

	@Test
	public void anEditKeepsTheSeparatorOutOfThePronunciation() {
		open();
		add("cat", "貓", "kæt");
		row(list(), 0).performClick();
		// The row dialog's neutral button opens the edit dialog for that word.
		click(alert(), AlertDialog.BUTTON_NEUTRAL);
		// A ● typed into the pronunciation must not split the stored entry, so it shows as ◎
		// instead.
		fill(alert(), "cat", "小貓", "a●b");
		add("dog", "狗", "dɔg");

		// dog, added last, comes first, so the edited cat is row 1.
		assertEquals("dog", shown(0, R.id.tv_word));
		assertEquals("dɔg", shown(0, R.id.tv_pronunication));
		assertEquals("小貓", shown(1, R.id.tv_desc));
		assertEquals("a◎b", shown(1, R.id.tv_pronunication));
	}

	@Test
	public void tappingAWordOffersItsDeletion() {
		prefs().edit().putString("MyWordBank", "apple●蘋果●n.●").commit();
		open();
		add("cat", "貓", "kæt");
		row(list(), 0).performClick();
		// Deleting cat also drops its pronunciation.
		click(alert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("已刪除", toast());
		assertEquals("", CommonOperation.GetPronunciation(app(), "cat貓自訂單字"));

		row(list(), 0).performClick();
		// apple has type n., not the custom type, and its dialog hides the edit button.
		assertEquals(View.GONE, alert().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		click(alert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("", prefs().getString("MyWordBank", "x"));
		assertEquals(0, list().getAdapter().getCount());

		// a word that ends another word with the same meaning
		add("cat", "貓", "");
		add("bobcat", "貓", "");
		row(list(), 1).performClick();
		click(alert(), AlertDialog.BUTTON_POSITIVE);
		// A word added after the deletion still goes in front with its own pronunciation.
		add("dog", "狗", "dɔg");
		assertEquals("dog●狗●自訂單字●bobcat●貓●自訂單字●", prefs().getString("MyWordBank", ""));
		assertEquals("dɔg", shown(0, R.id.tv_pronunication));
	}

	@Test
	public void dimHidesTheMeaningsAndSpeakSaysTheWord() {
		prefs().edit().putString("MyWordBank", "apple●蘋果●n.●").commit();
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		open();
		wordbank.getView().findViewById(R.id.btn_paint).performClick();
		// The paint button toggles the meanings between alpha 0.1 and fully opaque.
		assertEquals(0.1f, row(list(), 0).findViewById(R.id.tv_desc).getAlpha(), 0.001);
		wordbank.getView().findViewById(R.id.btn_paint).performClick();
		assertEquals(1f, row(list(), 0).findViewById(R.id.tv_desc).getAlpha(), 0.001);

		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		row(list(), 0).findViewById(R.id.btn_speak).performClick();
		assertEquals("apple", shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void theEmailBackupWritesBothFilesAndOpensTheChooser() throws Exception {
		open();
		wordbank.getView().findViewById(R.id.btn_email).performClick();
		// With an empty bank the backup stops with a toast before any dialog.
		assertEquals("目前沒有單字收藏", toast());

		add("cat", "貓", "kæt");
		wordbank.getView().findViewById(R.id.btn_email).performClick();
		click(alert(), AlertDialog.BUTTON_POSITIVE);
		File folder = Environment.getExternalStorageDirectory();
		// The text file holds word, meaning and pronunciation, each followed by ●, one word per
		// CRLF line; the HTML shows the word in bold.
		assertEquals("cat●貓●kæt●\r\n", read(new File(folder, "FormattedList.txt")));
		assertTrue(read(new File(folder, "WordList.html")).contains("<b>cat</b>"));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
		ArrayList<?> attachments = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Both files are attached to one ACTION_SEND_MULTIPLE intent wrapped in a chooser.
		assertEquals(2, attachments.size());
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Goes through the import dialogs, picks the file in the file browser and hands its answer back. */
	void importFile(String content) throws Exception {
		// The file is written to external storage, where the browser lists it.
		File file = new File(Environment.getExternalStorageDirectory(), "import.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes(StandardCharsets.UTF_8));
		out.close();

		wordbank.getView().findViewById(R.id.btn_add).performClick();
		// Add, then the neutral import button, then two confirmations lead to the file browser
		// started for a result.
		click(alert(), AlertDialog.BUTTON_NEUTRAL);
		click(alert(), AlertDialog.BUTTON_POSITIVE);
		click(alert(), AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FileBrowserActivity.class.getName(), request.intent.getComponent().getClassName());

		ActivityController<FileBrowserActivity> browser = Robolectric.buildActivity(FileBrowserActivity.class, request.intent).setup();
		// The browser's file list is the first child of its content view; clicking the import.txt
		// entry sets its result.
		ListView files = (ListView) ((ViewGroup) browser.get().findViewById(android.R.id.content)).getChildAt(0);
		for (int k = 0; k < files.getAdapter().getCount(); k++) {
			if (files.getAdapter().getItem(k).equals("import.txt")) {
				files.performItemClick(null, k, k);
			}
		}
		ShadowActivity picked = shadowOf(browser.get());
		// The browser's result code and intent are passed back to the activity as if the browser
		// had finished.
		shadowOf(activity).receiveResult(request.intent, picked.getResultCode(), picked.getResultIntent());
		idle();
	}

	@Test
	public void wordsAreImportedFromTheChosenFile() throws Exception {
		open();
		add("cat", "貓", "kæt");
		// Each line is word●meaning●pronunciation●. cat is already present and is skipped. The new
		// words end up in front in reverse file order, typed 自訂單字, with the third field kept as
		// the pronunciation.
		importFile("dog●狗●dɔg●\nbird●鳥●bɝd●\ncat●貓●kæt●\n");
		assertEquals("匯入作業完成", toast());
		assertEquals("bird●鳥●自訂單字●dog●狗●自訂單字●cat●貓●自訂單字●", prefs().getString("MyWordBank", ""));
		assertEquals("bɝd", shown(0, R.id.tv_pronunication));
	}

	@Test
	public void aFileInAnotherFormatIsRefused() throws Exception {
		open();
		// A line with only two fields is refused, and the bank stays empty.
		importFile("dog●狗\n");
		assertEquals("匯入格式錯誤", toast());
		assertEquals("", prefs().getString("MyWordBank", ""));
	}
}
