/*
 * Sets the alarm again on screen events, but only while AlarmEnabled is true in recite_Preference.
 * Screen-on and unlock pass 5000, and screen-off passes 5*60*1000 = 300000.
 */
package com.sellato.recite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sellato.recite.common.CommonOperation;

class ScreenReceiver extends BroadcastReceiver {
	int DEFAULT_FREQUENCY = 1;
	SharedPreferences settings;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		
		
		settings = context.getSharedPreferences("recite_Preference", Context.MODE_PRIVATE);
		boolean	bAlarmEnabled = settings.getBoolean("AlarmEnabled", false);
		
		
		if((intent.getAction().equals("android.intent.action.SCREEN_ON")==true) && (bAlarmEnabled)){
			try{
			// Any exception from SetAlarm is caught and dropped, so onReceive still returns
			// normally.
			CommonOperation.SetAlarm(context, 5000);
			}catch(Exception ex){
				
			}
		}
		if((intent.getAction().equals("android.intent.action.SCREEN_OFF")==true) && (bAlarmEnabled)){
			
			try{
			CommonOperation.SetAlarm(context, 5*60*1000);	
			}catch(Exception ex){
				
			}
			
		}
		if((intent.getAction().equals("android.intent.action.USER_PRESENT")==true) && (bAlarmEnabled)){
			try{
				CommonOperation.SetAlarm(context, 5000);	
			}catch(Exception ex){
				
			}
		}
	}
}
