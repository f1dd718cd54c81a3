/*
 * Screenless activity that toggles the recorder service from a widget tap. It reads the started
 * flag from default shared preferences and starts the service when the flag is false or missing,
 * or stops it when true. It then finishes at once.
 */
package com.calranor.multipurposeaudiorecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class WidgetActionHelper extends Activity {

  Intent intentService;
  Context context;
  private SharedPreferences prefs;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    context = this.getApplicationContext();

    prefs = PreferenceManager.getDefaultSharedPreferences(context);

    Log.d("TAG", "********The Button on the widget is being clicked********");

    intentService = new Intent(context, ServiceRecorder.class);

    if (prefs.getBoolean(ServiceRecorder.IS_SERVICE_STARTED, false) == false) {
      context.startService(intentService);
    } else {
      if (prefs.getBoolean(ServiceRecorder.IS_SERVICE_STARTED, false) == true) {
        context.stopService(intentService);
      }
    }
    // Finishing inside onCreate means the activity never stays on screen; the started or stopped
    // service carries on independently.
    finish();
  }
}
