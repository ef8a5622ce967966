/*
 * Picks a word to display and keeps the app's notification and alarm in place. The word comes
 * either from the user's own word bank, a ●-separated list of word, description and type triples
 * kept in SharedPreferences, or from the word_eng SQLite table filtered by a WHERE clause built
 * from category switches. Both sources choose an entry from the current time modulo the number of
 * candidates. Pronunciations sit in a second preference string of ●-separated key/value pairs;
 * updateWordBank reads them through GetPronunciation. SetAlarm and CancelAlarm must build matching
 * broadcast PendingIntents so that a scheduled alarm can be found and cancelled.
 */
package com.sellato.recite.common;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.sellato.recite.AlarmReceiver;
import com.sellato.recite.MainActivity;
import com.sellato.recite.R;
import com.sellato.recite.WordInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class CommonOperation {


	
	/**
	 * Shared word-bank cache: updateWordBank clears and rebuilds it on every call, and
	 * GetRandomWordFromDB reads it right after that rebuild, so its contents never outlive the
	 * next call.
	 */
	static ArrayList<WordInfo> wordnodelist=new ArrayList<WordInfo>();
	
	/**
	 * Splits "MyWordBank" into consecutive word, desc, type triples. "cat●貓●n.●" splits to
	 * ["cat","貓","n."] because split drops trailing empty strings, giving one entry. An empty or
	 * missing preference splits to [""], length 1, so the tokens.length > 1 test adds nothing.
	 */
	static void updateWordBank(Context context,SharedPreferences settings)
	{

		
        String[] tokens = settings.getString("MyWordBank", "").split("●");
        // Cleared before parsing so entries deleted from the preference do not survive from an
        // earlier call.
        wordnodelist.clear();
        for (int k = 0; k < tokens.length && tokens.length > 1; k += 3)
        {
            WordInfo node = new WordInfo();
            node.word = tokens[k];
            node.desc = tokens[k + 1];
            node.type = tokens[k + 2];
            //keep pronunciation tunning
            node.pronunciation=GetPronunciation(context,node.word+node.desc+node.type);
            wordnodelist.add(node);
        }
	}
	
	//------
    static String getSqlWhereString(Context context ) 
    {
        // Builds the clause from 37 category switches, each defaulting to true when unset. For
        // example, with only wordlevel1 and toefl on, it gives "where level = '全民英檢初級' or level =
        // 'TOEFL'". With every switch off it returns "", which GetRandomWordFromDB treats as the
        // database being unavailable.
        SharedPreferences settings = context.getSharedPreferences("recite_Preference", Context.MODE_PRIVATE);
        String sqlwhere = "";
        if (settings.getBoolean("wordlevel1", true))
        {
            // The == test holds only while sqlwhere is still the initial empty literal. So the
            // first enabled category adds "where " and each later one adds " or " before its level
            // test.
            if (sqlwhere == "") sqlwhere += "where ";
            sqlwhere += "level = '全民英檢初級'";
        }
        if (settings.getBoolean("wordlevel2", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = '全民英檢中級'";
        }
        if (settings.getBoolean("wordlevel3", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = '全民英檢中高級'";
        }
        if (settings.getBoolean("festival", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = '重要節日'";
        }
        if (settings.getBoolean("frequencyphrase", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = '常用片語'";
        }
        if (settings.getBoolean("toefl", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEFL'";
        }
        if (settings.getBoolean("toeic_1", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-市場、營運情況'";
        }
        if (settings.getBoolean("toeic_2", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-商品'";
        }
        if (settings.getBoolean("toeic_3", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-會議,集會'";
        }
        if (settings.getBoolean("toeic_4", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-常見犯罪'";
        }
        if (settings.getBoolean("toeic_5", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-常見支付方式'";
        }
        if (settings.getBoolean("toeic_6", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-性格的描述'";
        }
        if (settings.getBoolean("toeic_7", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += "or ";
            sqlwhere += "level = 'TOEIC-名詞'";
        }
        if (settings.getBoolean("toeic_8", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-動詞'";
        }
        if (settings.getBoolean("toeic_9", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-形容詞'";
        }
        if (settings.getBoolean("toeic_10", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-商業職業篇'";
        }
        if (settings.getBoolean("toeic_11", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-各行各業'";
        }
        if (settings.getBoolean("toeic_12", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-一般人物篇'";
        }
        if (settings.getBoolean("toeic_13", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-科學論文辭彙匯總'";
        }
        if (settings.getBoolean("toeic_14", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-辦公室事宜'";
        }
        if (settings.getBoolean("toeic_15", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-人事及管理'";
        }
        if (settings.getBoolean("toeic_16", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-業務拓展'";
        }
        if (settings.getBoolean("toeic_17", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-財務及投資'";
        }
        if (settings.getBoolean("toeic_18", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-貿易'";
        }
        if (settings.getBoolean("toeic_19", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-商務會議及談判'";
        }
        if (settings.getBoolean("toeic_20", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-科技及設備'";
        }
        if (settings.getBoolean("toeic_21", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-電腦'";
        }
        if (settings.getBoolean("toeic_22", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-商業書信及廣告'";
        }
        if (settings.getBoolean("toeic_23", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-旅遊'";
        }
        if (settings.getBoolean("toeic_24", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-交通運輸'";
        }
        if (settings.getBoolean("toeic_25", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-購物'";
        }
        if (settings.getBoolean("toeic_26", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-在外就餐'";
        }
        if (settings.getBoolean("toeic_27", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-社交'";
        }
        if (settings.getBoolean("toeic_28", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-娛樂及大眾傳播媒體'";
        }
        if (settings.getBoolean("toeic_29", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-運動及休閒活動'";
        }
        if (settings.getBoolean("toeic_30", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-醫療及保險'";
        }
        if (settings.getBoolean("toeic_31", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-住房'";
        }
        if (settings.getBoolean("toeic_32", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-感覺、情緒、態度及知覺'";
        }
        if (settings.getBoolean("toeic_33", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-其他重要名詞及動詞'";
        }
        if (settings.getBoolean("toeic_34", true))
        {
            if (sqlwhere == "") sqlwhere += "where ";
            else sqlwhere += " or ";
            sqlwhere += "level = 'TOEIC-其他重要形容詞及副詞'";
        }
        // Returns "" when no switch is on, otherwise a full "where ..." clause that is appended
        // directly after the table name.
        return sqlwhere;
		
}//end method getSqlWhereString
    
	
//------
    
//decide from where from db or from my word bank
    static public WordInfo GetRandomWordFromDB(Context context) 
    {
        // Returned unchanged, with empty fields, when neither the word bank nor the database
        // yields a word.
        WordInfo wordinfo = new WordInfo();
        
        SharedPreferences settings = context.getSharedPreferences("recite_Preference", Context.MODE_PRIVATE);
        
        // check if my word bank is turn on
        boolean bGotMyWordBank = false;
        // The word-bank switch also defaults to true, so the bank is consulted unless it is
        // explicitly turned off.
        if (settings.getBoolean("mywordbank", true))
        {
            updateWordBank(context,settings);
            if (wordnodelist.size() > 0)
            {
                long now = (new Date()).getTime();
                // Index is the current epoch milliseconds modulo the list size. With 4 entries and
                // a time ending in ...003, 3 % 4 gives the fourth entry.
                wordinfo = wordnodelist.get((int)(now % wordnodelist.size()));
                bGotMyWordBank = true;
            }
        }

        // Computed even when the word bank succeeded, because an empty clause decides whether the
        // bank pick is kept.
        String sqlwhere=getSqlWhereString(context);
        
        // got my word bank and all db selections are not ticked: keep the word bank pick
        if (!sqlwhere.equals("") || !bGotMyWordBank)
        {
            // Neither source has anything: a toast is shown and the empty WordInfo is returned.
            if (sqlwhere.equals("") && !bGotMyWordBank)
            {
                Toast.makeText(context, "我的單字庫目前沒有單字可供顯示", Toast.LENGTH_SHORT).show();
            }
            // with both sources available, the db is used two times out of three
            else if (sqlwhere.equals("") || !bGotMyWordBank || (new Date().getTime() % 3 != 0))
            {

            	// Opens the copied word database at the path MainActivity defines, then queries
            	// every row of word_eng that matches the enabled categories.
            	SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(MainActivity.DB_PATH + MainActivity.DB_NAME_DST, null);
                String sqlstring = "select * from word_eng "+sqlwhere;
               
                Cursor cursor = database.rawQuery(sqlstring, null);
               
                // An empty result leaves wordinfo as it was, which is the bank pick if there was
                // one, otherwise the empty default.
                if (cursor.getCount() > 0)
                {
                    // The first moveToNext places the cursor on row 0, and skipcount more moves
                    // land on row skipcount. With 5 rows and a time ending in ...012, skipcount is
                    // 2 and the third row is read.
                    cursor.moveToNext();
                    int skipcount = (int)((new Date()).getTime() % cursor.getCount());
                    for (int k = 0; k < skipcount; k++)
                    {
                        cursor.moveToNext();
                    }

                    // Reads the row the cursor now points at, so it must come after the skip loop
                    // and before the cursor is closed.
                    wordinfo = GetWordInfo(cursor);
                   
                }
                
                // The cursor is closed before its database, and both are closed on every path
                // through this branch, whether or not a row was found.
                cursor.close();
                database.close();
            }
        }
        return wordinfo;
	}//end method GetRandomWordFromDB
	
    /**
     * Reads the cursor's current row without moving it, by column position: 0 idx, 1 type, 2 word,
     * 3 desc, 4 pronunciation. This matches the column order that select * returns from word_eng.
     * A null pronunciation becomes "", and any other value is trimmed.
     */
    static public WordInfo GetWordInfo(Cursor cursor) {
    	WordInfo wnode = new WordInfo();
        wnode.idx = cursor.getString(0);
        wnode.type = cursor.getString(1);
        wnode.word = cursor.getString(2);
        wnode.desc = cursor.getString(3);
        if(cursor.getString(4)!=null)
        {
        wnode.pronunciation=cursor.getString(4).trim();
        }
        else
        {
        	wnode.pronunciation="";
        }
        return wnode;
    }//end method GetWordInfo
	
    
    //cancel all notifications
    public static void cancelNotification(Context ctx) {
            
        NotificationManager notifManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, including the id 0
        // notification from SetupNotificationBar.
        notifManager.cancelAll();
    }//end method cancelNotification
	
    //setup the service notification 
    public static void SetupNotificationBar(Context context){ 

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE );

        
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and delivers the
        // intent to it, instead of stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        

        
        // Request code 999 keeps this activity PendingIntent apart from the alarm broadcast's code
        // 1.
        PendingIntent pintent = PendingIntent.getActivity(context, 999, notificationIntent, 0);

        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // setAutoCancel removes the notification when the user taps it.
        Notification notification = builder.setContentIntent(pintent)
        	    .setSmallIcon(R.drawable.ic_launcher).setTicker("服務啟動中，可點選進入設定頁面").setWhen(System.currentTimeMillis())
        	    .setAutoCancel(true).setContentTitle("瘋狂背單字")
        	    .setContentText("服務啟動中，可點選進入設定頁面.").build();
        	
        	// Always posted under id 0, so calling this again replaces the earlier notification
        	// instead of adding a second one.
        	notificationManager.notify(0, notification);
    	
    }//end method SetupNotificationBar

    

    //cancel the alarm event
    public static void CancelAlarm(Context context) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            // Request code 1, the AlarmReceiver target and FLAG_ONE_SHOT must match SetAlarm's
            // PendingIntent for cancel to find the alarm. Extras play no part in that match.
            PendingIntent pi = PendingIntent.getBroadcast(context, 1, intent,  PendingIntent.FLAG_ONE_SHOT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Removes the scheduled alarm, and pi.cancel then invalidates the PendingIntent
            // itself, so the next SetAlarm creates a fresh one.
            am.cancel(pi);
            pi.cancel();
    }//end method CancelAlarm
    
    

    /**
     * Removes the stored pronunciation for word from the "MyWordBank_prounc" key/value pairs. Keys
     * are compared whole and exactly. The i + 1 < length bound skips a trailing key that has no
     * value.
     */
    public static void DeletePronunciation(Context context, String word) {
        SharedPreferences settings = context.getSharedPreferences("recite_Preference", Context.MODE_PRIVATE);

        String saved_pronunciation = settings.getString("MyWordBank_prounc", ""); 

        String[] tokens_pronunciation = saved_pronunciation.split("●");

        // Tokens come from the string as it was before any removal, so later matches are still
        // found even after saved_pronunciation has been shortened.
        for (int i = 0; i + 1 < tokens_pronunciation.length; i += 2)
        {
             String key = tokens_pronunciation[i];
             if(key.equals(word))
             { 
            	 String foundstring = tokens_pronunciation[i] + "●" + tokens_pronunciation[i + 1] + "●";
            	 // Every occurrence of the exact "key●value●" text that starts a pair is removed,
            	 // not only the one at this position; a key that merely ends another key stays.
            	 saved_pronunciation=RemoveEntry(saved_pronunciation, foundstring);       		 
             }

        }

        // commit writes synchronously, and it writes even when nothing matched, which leaves the
        // stored text unchanged.
        settings.edit().putString("MyWordBank_prounc", saved_pronunciation).commit();
    }
    
    
    /**
     * Replace-or-append: at most one existing pair for word is located and removed, and the new
     * pair goes at the end. With "cat●kat●dog●dɔg●", adding cat with "kæt" gives
     * "dog●dɔg●cat●kæt●".
     */
    public static void AddPronunciation(Context context, String word,String pronunciation) {
        SharedPreferences settings = context.getSharedPreferences("recite_Preference", Context.MODE_PRIVATE);

        String saved_pronunciation = settings.getString("MyWordBank_prounc", ""); 

        String[] tokens_pronunciation = saved_pronunciation.split("●");
        String foundstring = "";
        for (int i = 0; i + 1 < tokens_pronunciation.length; i += 2)
        {
             String key = tokens_pronunciation[i];
             //an existing entry for this word gets replaced
             if(key.equals(word))
             { 
            	 // The pair is rebuilt as "key●value●" because that is the exact text RemoveEntry
            	 // has to match in the stored string.
            	 foundstring = tokens_pronunciation[i] + "●" + tokens_pronunciation[i + 1] + "●";
            	 break;
             }
        }
    	// When no entry matched, foundstring is "" and replacing "" with "" leaves the string
    	// unchanged. Only text that starts a pair is matched.
    	saved_pronunciation=RemoveEntry(saved_pronunciation, foundstring);
    	
		{
    		// The trailing ● keeps the list a sequence of complete "key●value●" units, which
    		// RemoveEntry's start-of-pair matching relies on.
    		String string2save = word + "●" + pronunciation + "●";
    		saved_pronunciation = saved_pronunciation + string2save;
    		settings.edit().putString("MyWordBank_prounc", saved_pronunciation).commit();
 		}
      
    }//end method AddPronunciation

    
    /**
     * Returns the value of the first pair whose key equals word exactly, or "" when there is no
     * match or nothing is stored. An empty preference splits to [""], so the loop never runs.
     */
    public static String GetPronunciation(Context context, String word) {
       
        SharedPreferences settings = context.getSharedPreferences("recite_Preference", Context.MODE_PRIVATE);

        String saved_pronunciation = settings.getString("MyWordBank_prounc", ""); 

        String[] tokens_pronunciation = saved_pronunciation.split("●");
        String foundpronunciation = "";
        
        for (int i = 0; i + 1 < tokens_pronunciation.length; i += 2)
        {
             String key = tokens_pronunciation[i];
             if(key.equals(word))
             { 
            	 foundpronunciation=tokens_pronunciation[i+1];
            	 break;
             }
        }
        return foundpronunciation;                
    }//GetPronunciation
    
    //remove every occurrence of entry that starts an entry of a ●-separated list: taking
    //"cat●貓●n.●" out of "bobcat●貓●n.●cat●貓●n.●" leaves "bobcat●貓●n.●"
    public static String RemoveEntry(String list, String entry) {
        // The lookbehind accepts a match only at the start of the list or right after a ●.
        // Pattern.quote makes characters such as "." or "(" in a word match literally. The empty
        // replacement removes each match with no regex substitution.
        return list.replaceAll("(?<=^|●)" + Pattern.quote(entry), "");
    }//end method RemoveEntry
    
    
    

    //setup a alarm event
    public static void SetAlarm(Context context, long millisecond) {

        // An absolute wall-clock time, which RTC_WAKEUP expects: now plus the requested delay in
        // milliseconds.
        long mNextAlarmTimeMs = (new Date()).getTime()+millisecond;

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("msg", "alarm_com.sellato.recite");
        
        // Request code 1 and the AlarmReceiver target make up the identity that CancelAlarm
        // rebuilds. FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, intent,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager am =
            (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);


        
         // AlarmManager replaces any earlier alarm set with the same PendingIntent, so repeated
         // calls keep one pending alarm, which can wake the device.
         am.set(AlarmManager.RTC_WAKEUP, mNextAlarmTimeMs, pi); 
        
    }//end method SetAlarm
	
    
    
    

}//end class CommonOperation
