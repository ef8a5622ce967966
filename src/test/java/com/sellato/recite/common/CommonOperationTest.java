/*
 * Tests the shared word helpers. Pronunciations live in one preference string as alternating
 * key●value● pairs, each keyed by word, meaning and type joined with no separator. The random word
 * and the word bank are read from the ticked sources and the MyWordBank preference.
 */
package com.sellato.recite.common;

import static org.junit.Assert.*;

import com.sellato.recite.AppTest;
import com.sellato.recite.WordInfo;

import org.junit.Test;

public class CommonOperationTest extends AppTest {

	@Test
	public void thePronunciationStoreReplacesRemovesAndFinds() {
		CommonOperation.AddPronunciation(app(), "cat貓n.", "kat");
		CommonOperation.AddPronunciation(app(), "dog狗n.", "dɔg");
		CommonOperation.AddPronunciation(app(), "cat貓n.", "kæt");
		// Re-adding cat drops its old pair and appends the new one at the end, so dog now comes
		// first.
		assertEquals("dog狗n.●dɔg●cat貓n.●kæt●", prefs().getString("MyWordBank_prounc", ""));
		assertEquals("kæt", CommonOperation.GetPronunciation(app(), "cat貓n."));
		// An unknown key yields the empty string, not null.
		assertEquals("", CommonOperation.GetPronunciation(app(), "cow牛n."));

		CommonOperation.DeletePronunciation(app(), "dog狗n.");
		assertEquals("", CommonOperation.GetPronunciation(app(), "dog狗n."));
		assertEquals("cat貓n.●kæt●", prefs().getString("MyWordBank_prounc", ""));
	}

	@Test
	public void theRandomWordComesOnlyFromTickedSources() {
		launch();
		// Leaves only toefl ticked; the drawn word is expected to arrive with its type, meaning
		// and pronunciation split into separate fields.
		onlySources("toefl");
		WordInfo word = CommonOperation.GetRandomWordFromDB(app());
		assertEquals("abundant", word.word);
		assertEquals("adj.", word.type);
		assertEquals("豐富的", word.desc);
		assertEquals("əˈbʌndənt", word.pronunciation);

		onlySources("mywordbank");
		prefs().edit().putString("MyWordBank", "cat●貓●自訂單字●").commit();
		// The key joins the three fields of the triple stored just above.
		CommonOperation.AddPronunciation(app(), "cat貓自訂單字", "kæt");
		word = CommonOperation.GetRandomWordFromDB(app());
		assertEquals("cat", word.word);
		assertEquals("kæt", word.pronunciation);
	}

	@Test
	public void withNeitherSourceTheUserIsToldAndNoWordComes() {
		onlySources("mywordbank");
		// With mywordbank as the only source and no entries stored, the returned word is empty and
		// a toast tells the user.
		assertEquals("", CommonOperation.GetRandomWordFromDB(app()).word);
		assertEquals("我的單字庫目前沒有單字可供顯示", toast());
	}

	@Test
	public void theWordBankIsReadAsTriples() {
		prefs().edit().putString("MyWordBank", "cat●貓●自訂單字●dog●狗●n.●").commit();
		CommonOperation.AddPronunciation(app(), "dog狗n.", "dɔg");
		// The string is read three fields at a time, so two triples give two entries, each
		// pronunciation found by its joined key.
		CommonOperation.updateWordBank(app(), prefs());
		assertEquals(2, CommonOperation.wordnodelist.size());
		WordInfo dog = CommonOperation.wordnodelist.get(1);
		assertEquals("dog", dog.word);
		assertEquals("狗", dog.desc);
		assertEquals("n.", dog.type);
		assertEquals("dɔg", dog.pronunciation);

		// An empty string leaves the static list empty, so each update rebuilds the list rather
		// than appending to it.
		prefs().edit().putString("MyWordBank", "").commit();
		CommonOperation.updateWordBank(app(), prefs());
		assertTrue(CommonOperation.wordnodelist.isEmpty());
	}
}
