/*
 * Home-screen widget provider whose tap toggles the recorder service. onUpdate gives each widget a
 * click PendingIntent that broadcasts BUTTON_CLICK back to this provider. onReceive handles that
 * action by starting or stopping the service according to the started flag in default shared
 * preferences, then swapping the button background on every instance. A "PreferencesUpdated"
 * broadcast naming one widget id resets that widget's layout and rebinds its click.
 */
package com.calranor.multipurposeaudiorecorder;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

public class appWidgetProvider extends AppWidgetProvider {
  public static String BUTTON_CLICK = "widget_button_clicked";


  private SharedPreferences prefs;
  Intent intentService;

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
    super.onUpdate(context, appWidgetManager, appWidgetIds);

    for(int k=0;k<appWidgetIds.length;k++){
      updateAppWidget(context, appWidgetManager, appWidgetIds[k]);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    // The base class dispatches the standard widget broadcasts, such as update and delete, to
    // their callbacks; the two custom actions are handled below.
    super.onReceive(context, intent);
    AppWidgetManager appWidgetManager;
    int appWidgetId;
    if("PreferencesUpdated".equals(action))
    {
      appWidgetManager = AppWidgetManager.getInstance(context);
      // getInt returns 0 when the extras bundle has no widget id key.
      appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

      final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget);

      appWidgetManager.updateAppWidget(appWidgetId, views);
      // A fresh layout has no click handler, so onUpdate runs to attach it again.
      onUpdate(context, appWidgetManager, new int[] { appWidgetId });
    }

    if (intent.getAction().equals(BUTTON_CLICK)) {
      prefs = PreferenceManager.getDefaultSharedPreferences(context);

      intentService = new Intent(context, ServiceRecorder.class);


      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget);

      // Starts when the flag is false or absent and stops when it is true; the timer text is reset
      // to zero only on start.
      if(prefs.getBoolean(ServiceRecorder.IS_SERVICE_STARTED, false) == false) {
        context.startService(intentService);
        views.setTextViewText(R.id.textViewWidgetTimer, "00:00:00");
        views.setInt(R.id.buttonWidgetToggle, "setBackgroundResource", R.mipmap.widgeton);
      } else {
        if(prefs.getBoolean(ServiceRecorder.IS_SERVICE_STARTED, false) == true) {
          context.stopService(intentService);
          views.setInt(R.id.buttonWidgetToggle, "setBackgroundResource", R.mipmap.widgetoff);
        }
      }
      appWidgetManager = AppWidgetManager.getInstance(context);
      // The new views go to every instance of this provider, not just the tapped one, so all
      // widgets show the same state.
      appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, appWidgetProvider.class)), views);
    }
  }

  public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget);

    // Clicking the widget toggles recording through a broadcast back to this provider
    Intent intent = new Intent(context, appWidgetProvider.class);
    intent.setAction(BUTTON_CLICK);
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

    // Every widget builds an intent with the same action and component, and PendingIntent matching
    // ignores extras, so all instances share one PendingIntent; the click branch needs no widget
    // id because it updates all of them.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */, intent, 0 /* no flags */);
    // The button and the whole layout both fire the same toggle broadcast.
    views.setOnClickPendingIntent(R.id.buttonWidgetToggle, pendingIntent);
    views.setOnClickPendingIntent(R.id.linearlayoutWidgetParent, pendingIntent);

    appWidgetManager.updateAppWidget(appWidgetId, views);
  }
}
