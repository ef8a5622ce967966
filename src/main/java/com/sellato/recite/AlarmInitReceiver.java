/*
 * After the device finishes booting, reads recite_Preference and cancels the alarm when
 * AlarmEnabled is false or missing; otherwise it sets the alarm again from the saved
 * window_frequency.
 */
package com.sellato.recite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.sellato.recite.common.CommonOperation;

public class AlarmInitReceiver extends BroadcastReceiver {
	
	int DEFAULT_FREQUENCY = 30;
	int DEFAULT_DURATION = 7;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			
			SharedPreferences settings = context.getSharedPreferences("recite_Preference", Context.MODE_PRIVATE);
			boolean bAlarmEnabled = settings.getBoolean("AlarmEnabled", false);
			if(bAlarmEnabled==false){
				CommonOperation.CancelAlarm(context);
			}else{
				int window_frequency = settings.getInt("window_frequency", DEFAULT_FREQUENCY);
				
				// The stored value is multiplied by 1000, so with nothing saved the default 30 is
				// passed as 30000.
				CommonOperation.SetAlarm(context, window_frequency*1000);
			}
				
			Log.d("ct", "com.sellato.recite rebooted");
		}
	}
}
