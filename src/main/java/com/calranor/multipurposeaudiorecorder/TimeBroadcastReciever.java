/*
 * Receiver that starts the recorder service whenever its broadcast arrives. SetAlarm schedules
 * that broadcast through AlarmManager for the current time.
 */
package com.calranor.multipurposeaudiorecorder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeBroadcastReciever extends BroadcastReceiver {
	
	private Intent intentService;
	private static String DURATION="recordingDuration";
	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		// The service intent is built fresh and carries none of the received broadcast's extras.
		intentService= new Intent(context,ServiceRecorder.class);
	  
        context.startService(intentService);
		
	}
	
	public void SetAlarm(Context context)
    {
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, TimeBroadcastReciever.class);
		
		//add all the parameters that will be requried by the intent while i create an object 
		intent.putExtra(DURATION,Boolean.FALSE);
		// Request code 0 and no flags: a later call with an equal intent gets the same
		// PendingIntent, so its alarm replaces the earlier one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0,intent, 0);
		am.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(), pi);  
    }

	}
