/*
 * Collects a date, a time and a recording duration, stores them as a trigger row, and arms an
 * alarm that later starts the recorder service. Tapping the date or time field opens a picker
 * dialog. That dialog's OK button copies the choice into the hour, minute, date, month and year
 * fields and shows it as text. OK on the main screen checks that all three text fields are filled
 * and inserts the row through updateDatabase. Only if that call finished the screen does it read
 * back the row id to tag the alarm. Clear empties the fields and reloads the banner ad.
 */
package com.calranor.multipurposeaudiorecorder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SchedulerInputHelper extends Activity {

private EditText editTextTime;
private EditText editTextDate;
private EditText editTextDuration;
private Button buttonOK;
private Button buttonCLEAR;
private Button buttonCANCEL;
/**
 * Formatted trigger text built by formatDate from the picked values; it is the same text stored in
 * the database row.
 */
private String value;
private TimePicker timePicker;
private DatePicker datePicker;
private Button buttonDateOK;
private Button buttonDateCANCEL;
private Button buttonTimeOK;
private Button buttonTimeCANCEL;
Dialog dialogDate;
Dialog dialogTime;
/**
 * Set only by the dialog OK handlers; buttonOK builds the alarm time from these fields, not from
 * the text in the edit fields.
 */
private int hour;
private int minute;
private int date;
private int month;
private int year;
public static String ALARM_NAME="alarm_name";
/**
 * Intent extra key under which the stored trigger row id travels to ServiceRecorder.
 */
public static String TRIGGER_NAME="trigger_name";



private static String TAG = SchedulerInputHelper.class.getSimpleName();
private AdView displayAD;
private AdRequest.Builder adRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheduler_time_info_intake);
		displayAD=(AdView) findViewById(R.id.adViewSchedulerinputHelper);
		adRequest = new AdRequest.Builder();
		displayAD.loadAd(adRequest.build());
		
		/*fetch instance*/
		editTextTime=(EditText) findViewById(R.id.editTextSchedulerTime);
		editTextDate=(EditText) findViewById(R.id.editTextSchedulerDate);
		editTextDate.requestFocus();
		editTextDuration=(EditText) findViewById(R.id.editTextSchedulerDuration_new);
		buttonOK=(Button) findViewById(R.id.buttonSchedulerOK);
		buttonCLEAR=(Button) findViewById(R.id.buttonSchedulerCLEAR);
		
		buttonCANCEL=(Button) findViewById(R.id.buttoSchedulerCANCEL);
		 // Both dialogs are built once here and reused, so show and dismiss keep each picker's
		 // last selection between openings.
		 dialogDate = new Dialog(this);
		dialogDate.setContentView(R.layout.scheduler_input_date);
		dialogDate.setTitle("Select Date");
		buttonDateOK=(Button) dialogDate.findViewById(R.id.buttonDateOK);
		buttonDateCANCEL=(Button) dialogDate.findViewById(R.id.buttonDateCANCEL);
		
		 dialogTime = new Dialog(this);
		dialogTime.setContentView(R.layout.scheduler_input_time);
		dialogTime.setTitle("Select Time");
		buttonTimeOK=(Button) dialogTime.findViewById(R.id.buttonTimeOK);
		buttonTimeCANCEL=(Button) dialogTime.findViewById(R.id.buttonTimeCANCEL);
		
		
		datePicker=(DatePicker) dialogDate.findViewById(R.id.datePickerScheduler);
		timePicker=(TimePicker) dialogTime.findViewById(R.id.timePickerScheduler);
		
		editTextDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogDate.show();
				
			}
		});
		
		editTextTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogTime.show();
				
			}
		});
		
		// The time field opens its dialog on gaining focus as well as on a click, so moving focus
		// onto it also shows the time picker.
		editTextTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(hasFocus)
				{
				dialogTime.show();}
			}
		});
		
		buttonTimeOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hour=timePicker.getCurrentHour();
				minute=timePicker.getCurrentMinute();
				String time="";
				// hour/10 is zero only for 0 to 9, so those get a leading zero; hour 9 and minute
				// 5 give "09:05".
				if(hour/10==0)
					time=time+"0"+hour+":";
				else
					time=time+hour+":";
				
				if(minute/10==0)
					time=time+"0"+minute;
				else
					time=time+minute;
				
				editTextTime.setText(time);
				dialogTime.dismiss();
				
			}
		});
		
		buttonDateOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				date=datePicker.getDayOfMonth();
				// DatePicker months count from zero. The text adds one, while the field keeps the
				// zero-based value that Calendar.set expects; day 7 of month index 2 shows as
				// "7-3-" followed by the year.
				month=datePicker.getMonth();
				year=datePicker.getYear();
				editTextDate.setText(date+"-"+(month+1)+"-"+year);	
				dialogDate.dismiss();
			}
		});
		
		
		buttonTimeCANCEL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialogTime.dismiss();
			}
		});

			buttonDateCANCEL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialogDate.dismiss();
			}
		});
		
		
		buttonOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(validate())
				{

					// The new calendar starts at the current time in the default zone; set
					// overwrites year, month, day, hour and minute with the picked values, and its
					// getTimeInMillis is the alarm's wake time.
					Calendar cal=new GregorianCalendar();
					cal.set(year, month, date, hour, minute);
					value= formatDate(cal);
					/*call to the register function where the detail will be put into database*/
					updateDatabase(value,Integer.parseInt(editTextDuration.getText().toString()));
					/*updateDatabase finishes this screen only when the row was stored; a refused row gets no alarm*/
					if(!isFinishing())
						return;
					AlarmManager alarm =(AlarmManager) getSystemService(Context.ALARM_SERVICE);
					Intent intentPending = new Intent(getApplicationContext(),ServiceRecorder.class);
					
					
					/*Sending data to the RecorderService for processing*/
					intentPending.putExtra(ServiceRecorder.DURATION_RECORD,Integer.parseInt(editTextDuration.getText().toString()));
					// Each getRowID call reopens the database and returns the largest stored id,
					// which is the row updateDatabase just inserted.
					intentPending.putExtra(TRIGGER_NAME,getRowID());
					
					// The id goes into the data URI, the action and the request code so each alarm
					// gets its own PendingIntent; intents differing only in extras would match an
					// existing PendingIntent and share it.
					intentPending.setData(Uri.parse("custom://"+getRowID()));
					intentPending.setAction(String.valueOf(getRowID()));
					/*Giving an id for each alarm to be used further to modify*/
					PendingIntent pintent = PendingIntent.getService(getApplicationContext(), getRowID(), intentPending, 0);
					Log.d(TAG, " Check the object created : "+getRowID());
					// RTC_WAKEUP counts wall-clock milliseconds and wakes the device to deliver
					// the service intent.
					alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
					
				}
				
			}
		});


		buttonCANCEL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		buttonCLEAR.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reloads the ad along with clearing, and puts focus back on the date field as on
				// first display.
				displayAD.loadAd(adRequest.build());
				clearAll();
				editTextDate.requestFocus();
			}
		});
		
	}

	/**
	 * Inserts a row with state 0, the duration and the formatted trigger text, then either closes
	 * this screen or shows a toast. An SQLException whose message contains "19" or "UNIQUE" is
	 * treated as another recording at the same trigger and keeps the screen open. Any other
	 * failure is only printed, the screen still finishes, and the caller then proceeds as on
	 * success.
	 */
	private void updateDatabase(String trigger, int duration)
	{Boolean flag=true;
		TriggerDBHelper helperClass=new TriggerDBHelper(SchedulerInputHelper.this);
		SQLiteDatabase database=helperClass.getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put(TriggerDBHelper.C_STATE, 0);
		values.put(TriggerDBHelper.C_DURATION,duration);
		values.put(TriggerDBHelper.C_TRIGGER_VALUE,trigger);
		try
		{database.insertOrThrow(TriggerDBHelper.TABLE_NAME, null, values);}
		catch (SQLException e) {
			// query the e message for the constraint voilation
			e.printStackTrace();
			if(e.getMessage().contains("19")||e.getMessage().contains("UNIQUE"))
				flag=false;
			else
			flag=true;
		}
		// Database and helper are closed before finishing or toasting, so each call leaves no open
		// handle behind.
		database.close();
		helperClass.close();

		if(flag)
		finish();
		else
		Toast.makeText(this, "Another recording scheduled at the same time, please select a different time." , Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Reads every row ordered by id ascending and takes the last, so the result is the largest id
	 * in the table. Callers run it only after a successful insert, so the table holds at least one
	 * row.
	 */
	private int getRowID()
	{
		TriggerDBHelper helperClass=new TriggerDBHelper(SchedulerInputHelper.this);
		SQLiteDatabase database=helperClass.getReadableDatabase();
		
		String []columns={TriggerDBHelper.C_ID,TriggerDBHelper.C_TRIGGER_VALUE};
		String sortBy=TriggerDBHelper.C_ID+" ASC";
		
		Cursor cursor=database.query(TriggerDBHelper.TABLE_NAME, columns, null, null, null, null, sortBy);
		cursor.moveToPosition(cursor.getCount()-1);
		int id=cursor.getInt(cursor.getColumnIndex(TriggerDBHelper.C_ID));
		database.close();
		helperClass.close();
		cursor.close();
		return id;
		
	}

	/**
	 * Builds "dd/MM/yyyy hh:mm AM" or "PM" from the calendar; 14:07 on day 5 of month index 2
	 * becomes "05/03/", the year, then " 02:07 PM".
	 */
	public String formatDate(Calendar c)
	{
		String dateTime = "";
	    if(c.get(Calendar.DAY_OF_MONTH)/10 ==0)
	    {
	    	dateTime = dateTime+"0"+c.get(Calendar.DAY_OF_MONTH)+"/";
	    }
	    else
	    {
	    	dateTime = dateTime + c.get(Calendar.DAY_OF_MONTH)+"/";
	    }
	    
	    if(((c.get(Calendar.MONTH))+1)/10 ==0)
	    {
	    	dateTime = dateTime+"0"+((c.get(Calendar.MONTH))+1)+"/";
	    }
	    else
	    {
	    	dateTime = dateTime +((c.get(Calendar.MONTH))+1)+"/";
	    }
	    
	    dateTime = dateTime+ c.get(Calendar.YEAR)+" ";
	    
	    // HOUR is the 12-hour field running 0 to 11, and the AM or PM suffix added below tells the
	    // two halves apart.
	    if(c.get(Calendar.HOUR)/10 ==0)
	    {
	    	dateTime = dateTime+"0"+c.get(Calendar.HOUR)+":";
	    }
	    else
	    {
	    	dateTime = dateTime + c.get(Calendar.HOUR)+":";
	    }

	    if(c.get(Calendar.MINUTE)/10 ==0)
	    {
	    	dateTime = dateTime +"0"+c.get(Calendar.MINUTE);
	    }
	    else
	    {
	    	dateTime = dateTime + c.get(Calendar.MINUTE);
	    }
	    
	    if(c.get(Calendar.AM_PM) == Calendar.AM)
	    	dateTime = dateTime+" AM";
	    else
	    	dateTime = dateTime+" PM";
		
		return dateTime;
	}

	/**
	 * True only when duration, date and time text are all non-empty; it does not look at the
	 * picked hour, minute or date fields.
	 */
	private boolean validate()
	{
		
		String duration=editTextDuration.getText().toString();
		String date=editTextDate.getText().toString();
		String time=editTextTime.getText().toString();
		if(duration.compareTo("")!=0 &&date.compareTo("")!=0&&time.compareTo("")!=0)
		return true;
		else
			return false;
		
	}
	
	/**
	 * Empties the text only; the picked hour, minute, date, month and year fields keep their
	 * values.
	 */
	private void clearAll()
	{
		editTextDuration.setText("");
		editTextDate.setText("");
		editTextTime.setText("");

	}
	
	
	}
