/*
 * Hosts the app's main screen: a side drawer of eight entries that swaps fragments into a content
 * frame, plus click handlers for views inside those fragments and for the home-screen widget.
 * onCreate sets up ads, analytics, an optional hand-gesture listener, the drawer list with its
 * adapter and toggle, shows entry 0 and opens the drawer. selectItem drives navigation for both
 * the first screen and every later group click. The setTitle override only records the title in
 * cTitle, and the drawer toggle copies that value to the toolbar whenever the drawer opens or
 * closes. onDestroy stops the gesture listener and clears the static reference to this activity
 * that onCreate stored in the application class.
 */
package com.calranor.multipurposeaudiorecorder;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.gesture.Sgesture;
import com.samsung.android.sdk.gesture.SgestureHand;

import java.util.ArrayList;

public class Navigator extends AppCompatActivity {

    /**
     * Titles indexed by drawer position; selectItem reads navMenuTitles[position] after every
     * selection, so the array needs an entry for each position the drawer can report.
     */
    private String[] navMenuTitles;
    private String[] navMenuTitlesChild;
    private TypedArray navMenuIcons;


    private ArrayList<NavDrawerItem> navDrawerItems;
    private ArrayList<NavDrawerItem> navDrawerItemsChild;
    private NavDrawerListAdapter draweradapter;

    /**
     * Title shown on the toolbar, written only by the setTitle override and pushed to the bar by
     * the drawer toggle's open and close callbacks.
     */
    private CharSequence cTitle;
    private CharSequence mTitle;

    private CharSequence cDrawerTitle;
    private CharSequence mDrawerTitle;

    private DrawerLayout drawerLayout;
    private ExpandableListView drawerList;
    private NavigatorExpandableAdapter expandableDrawerAdapter;

    private ActionBarDrawerToggle cDrawerToggle;

    private Toolbar app_bar;

    /**
     * Double-back-to-exit flag: true for about two seconds after a back press that did not finish
     * the activity.
     */
    private Boolean wantexit = false;
    private static String TAG = Navigator.class.getSimpleName();

    FragmentManager fragmentManager;
    /**
     * Replaced by a fresh PlayerFragment each time drawer entry 2 is chosen.
     */
    Fragment fragment_player = new PlayerFragment();


    private AdView mAdView;
    private AdRequest adRequest;
    private InterstitialAd interstitial;
    private Sgesture gester;
    /**
     * Stays null when the gesture SDK is unsupported or the feature check fails, which onDestroy
     * relies on before calling stop.
     */
    private SgestureHand gesterhand;

    private FirebaseAnalytics mFirebaseAnalytics;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        mAdView = (AdView) findViewById(R.id.ad);
        // Initializes the mobile ads SDK with the app id before either ad is loaded.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        // The interstitial is loaded once here and shown later from onPause if it has finished
        // loading by then.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");


        AdRequest intersitialRequest = new AdRequest.Builder().build();
        interstitial.loadAd(intersitialRequest);


        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Logs a SELECT_CONTENT analytics event each time this activity is created, with the item
        // name "Navigator".
        Bundle siteClick = new Bundle();
        siteClick.putString(FirebaseAnalytics.Param.ITEM_ID, "0");
        siteClick.putString(FirebaseAnalytics.Param.ITEM_NAME, "Navigator");
        siteClick.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "startActivity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, siteClick);



        // Opening and closing a readable database makes the helper create or upgrade the trigger
        // database at startup, before the scheduler screen needs it.
        TriggerDBHelper mDbHelper = new TriggerDBHelper(this);
        mDbHelper.getReadableDatabase();
        mDbHelper.close();

        app_bar = (Toolbar) findViewById(R.id.app_bar_id);
        setSupportActionBar(app_bar);

        // This enables the toolbar elevation
        getSupportActionBar().setElevation(0.7f);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000"))); //This is for transparent

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // ADJUST_PAN pans the window to keep a focused input visible instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        // Initialize Gesture.
        try {
            // initialize throws SsdkUnsupportedException on devices without the SDK; the catch
            // blocks below swallow it so the activity still starts, just without gesture control.
            gester = new Sgesture();
            gester.initialize(this.getApplicationContext());

            if (gester.isFeatureEnabled(0)) {
                SgestureHand.ChangeListener gesterhandlistner = new SgestureHand.ChangeListener() {

                    @Override
                    public void onChanged(SgestureHand.Info info) {
                        // Only events of type 0 are handled: an angle of 270 closes the drawers,
                        // an angle of 90 opens the drawer list, and any other angle does nothing.
                        if (info.getType() == 0) {

                            if (info.getAngle() == 270)
                                drawerLayout.closeDrawers();
                            if (info.getAngle() == 90)
                                drawerLayout.openDrawer(drawerList);
                        }

                    }
                };

                // Built on the main looper so onChanged runs on the UI thread, where touching the
                // drawer is allowed.
                gesterhand = new SgestureHand(Looper.getMainLooper(), gester);
                gesterhand.start(0, gesterhandlistner);
            }


        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SsdkUnsupportedException e) {
            e.printStackTrace();
        }


        // Publishes this instance through a static field on the application class; onDestroy
        // clears it only if it still points here.
        SypVoiceRecorderapplication.navigatorInstance = Navigator.this;

        cTitle = cDrawerTitle = getTitle();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerList = (ExpandableListView) findViewById(R.id.left_drawer);
        // Hide the group expand indicator.
        drawerList.setGroupIndicator(null);
        mTitle = mDrawerTitle = getTitle();

        // Adding our navigation drawer  / menu items from strings

        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);

        // Nav drawer icons from resources
        navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

        navDrawerItems = new ArrayList<>();
        navDrawerItemsChild = new ArrayList<>();


        // The order of these eight items must match the case numbers in selectItem, because a
        // group click passes its position straight into that switch.
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[1],  navMenuIcons.getResourceId(1, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[2],  navMenuIcons.getResourceId(2, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[3],  navMenuIcons.getResourceId(3, -1), true, "22"));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[4],  navMenuIcons.getResourceId(4, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[5],  navMenuIcons.getResourceId(5, -1), true, "50+"));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[6],  navMenuIcons.getResourceId(6, -1)));
        navDrawerItems.add(new NavDrawerItem(navMenuTitles[7],  navMenuIcons.getResourceId(7, -1)));

        TypedArray navMenuIconsChild = getResources().obtainTypedArray(R.array.nav_drawer_items_child_icons);

        navMenuTitlesChild = getResources().getStringArray(R.array.nav_drawer_items_child);
        // Only the first two child titles and icons are read.
        navDrawerItemsChild.add(new NavDrawerItem(navMenuTitlesChild[0], navMenuIconsChild.getResourceId(0, -1)));
        navDrawerItemsChild.add(new NavDrawerItem(navMenuTitlesChild[1], navMenuIconsChild.getResourceId(1, -1)));


        // Recycle the typed arrays
        navMenuIcons.recycle();
        navMenuIconsChild.recycle();

        draweradapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
        // This expandable adapter is the one attached to the drawer list below.
        expandableDrawerAdapter = new NavigatorExpandableAdapter(getApplicationContext(), navDrawerItems,navDrawerItemsChild);

        // Shows the recorder screen on launch; it must run after drawerList and drawerLayout are
        // found, since selectItem checks a row and closes the drawers at its end.
        selectItem(0,null);

        // On both open and close, the toggle reapplies cTitle to the action bar and toolbar and
        // invalidates the options menu so it is rebuilt.
        cDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.drawable.ic_menu, R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerClosed(View view) {

                super.onDrawerClosed(view);
                getSupportActionBar().setTitle(cTitle);
                app_bar.setTitle(cTitle);
                invalidateOptionsMenu();

            }

            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(cTitle);
                app_bar.setTitle(cTitle);

                invalidateOptionsMenu();

            }
        };


        // Registers the toggle so it receives drawer slide, open and close events and can update
        // the home indicator.
        drawerLayout.setDrawerListener(cDrawerToggle);
        drawerList.setAdapter(expandableDrawerAdapter);

        drawerList
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {
                        // Returning false lets the list carry out its own default group-click
                        // handling after navigation.
                        selectItem(groupPosition, v);
                        return false;
                    }
                });
        // Starts with the drawer open so the menu is visible on launch.
        drawerLayout.openDrawer(drawerList);
    }

   @Override
    protected void onStart() {

        super.onStart();

   }

   @Override
    protected void onPause() {
        // Shows the interstitial whenever the activity pauses and the ad is loaded.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
       super.onPause();
   }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // gesterhand is null when gestures were never started, so stop is only called on a running
        // listener.
        if (gesterhand != null) {
            gesterhand.stop();
        }
        // The identity check keeps an older instance being destroyed from clearing a newer
        // instance's registration.
        if (SypVoiceRecorderapplication.navigatorInstance == this) {
            SypVoiceRecorderapplication.navigatorInstance = null;
        }
        super.onDestroy();
    }


    /**
     * Toggles the recorder service based on the IS_SERVICE_STARTED preference and pushes the
     * matching button background to every widget instance. An absent preference counts as false,
     * so the first click starts the service.
     */
    public void widgetClick(View v){

        SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        Intent myintent = new Intent(this, ServiceRecorder.class);
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.appwidget);


        if (!mSharedPref.getBoolean(ServiceRecorder.IS_SERVICE_STARTED, false)) {
            startService(myintent);
            view.setInt(R.id.buttonWidgetToggle, "setBackgroundResource", R.mipmap.widgeton);


        } else if (mSharedPref.getBoolean(ServiceRecorder.IS_SERVICE_STARTED, false)) {
            stopService(myintent);
            view.setInt(R.id.buttonWidgetToggle, "setBackgroundResource", R.mipmap.widgetoff);
        }
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        // Sends the same RemoteViews to every widget id registered for appWidgetProvider, so all
        // placed widgets show the new state.
        widgetManager.updateAppWidget(widgetManager.getAppWidgetIds(new ComponentName(this, appWidgetProvider.class)), view);
    }

    /**
     * Positions 0 to 4 and 6 each replace content_frame with a new fragment and push the
     * transaction onto the back stack under the app name. Position 5 opens an email chooser, and
     * position 7 finishes the activity. After the switch, every position checks its row, records
     * navMenuTitles[position] as the title, and closes the drawers. With v null, as in onCreate,
     * nothing here reads the view.
     */
    private void selectItem(int position, View v) {
        fragmentManager = getFragmentManager();

        switch (position) {
            case 0:
                RecoderFragment recoderFragment = new RecoderFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, recoderFragment)
                        .addToBackStack(this.getString(R.string.app_name)).commit();
                break;

            case 1:
                SchedulerFragment schedulerFragment = new SchedulerFragment();
                // The scheduler fragment is given this activity as its context before it is
                // attached.
                schedulerFragment.setContext(this);

                fragmentManager.beginTransaction().replace(R.id.content_frame, schedulerFragment)
                        .addToBackStack(this.getString(R.string.app_name)).commit();
                drawerList.setItemChecked(2, true);
                this.setTitle(this.getString(R.string.menu_time));
                drawerLayout.closeDrawers();
                break;

            case 2:
                fragment_player = new PlayerFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment_player)
                        .addToBackStack(this.getString(R.string.app_name)).commit();
                break;

            case 3:
                HelpFragment helpFragment = new HelpFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, helpFragment)
                        .addToBackStack(this.getString(R.string.app_name)).commit();
                break;

            case 4:
                AboutFragment aboutFragment = new AboutFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, aboutFragment)
                        .addToBackStack(this.getString(R.string.app_name)).commit();
                break;

            case 5:
                // Builds a send intent to a single support address with a fixed subject and lets
                // the user pick the mail app.
                String email = "support@recorder.example";
                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support - Multipurpose Voice Recorder");
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    // The activity finishes once the chooser starts; if no activity can handle it,
                    // a toast is shown and the activity stays open.
                    finish();
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(),
                            "There is no email client installed.", Toast.LENGTH_SHORT)
                            .show();
                }
                break;


            case 6:
                SettingsFragment settingsFragment = new SettingsFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, settingsFragment)
                        .addToBackStack(this.getString(R.string.app_name)).commit();
                break;

            case 7:
                finish();
                break;

        }

        // update selected item
        drawerList.setItemChecked(position, true);
        setTitle(navMenuTitles[position]);
        drawerLayout.closeDrawers();
    }

    @Override
    public void setTitle(CharSequence title) {

        // Does not call super, so the stored title reaches the toolbar only when the drawer toggle
        // next fires onDrawerOpened or onDrawerClosed.
        cTitle = title;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle after state restore so the home indicator matches whether the drawer is
        // open.
        cDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        cDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Back never pops the fragment back stack because super is not called. The first press opens
     * the drawer, shows a snackbar and arms wantexit; a second press while it is armed finishes
     * the activity. For example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s
     * only reopen the drawer.
     */
    @Override
    public void onBackPressed() {

        if (wantexit) {
            finish();
        } else {
            drawerLayout.openDrawer(drawerList);
            Snackbar.make(drawerLayout, R.string.on_back_press, Snackbar.LENGTH_SHORT).show();
            wantexit = true;
        }

        // Every press, including the one that finishes, posts a reset 2000 ms later on this
        // thread's handler. A reset left from an earlier press can therefore disarm the flag
        // sooner than two seconds after a later press.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                wantexit = false;
                Log.d(TAG, "---------Resetting the back button ---");
            }
        }, 2000);

    }


    public void onClickSchedulerDelete(View view){
       Log.d(TAG, "The items selected is" + view.getTag());
        // The clicked view must carry an Integer under TAG_ID and the adapter under TAG_ADAPTER; a
        // missing id tag fails on unboxing before anything is deleted.
        int id = (Integer) view.getTag(R.string.TAG_ID);
        SchedulerAdapter mAdapterObj = (SchedulerAdapter)view.getTag(R.string.TAG_ADAPTER);
        // Below code is to the delete from database
            TriggerDBHelper mDbHelper = new TriggerDBHelper(this);
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            // Removes the trigger row whose C_ID equals the tagged id.
            db.delete(TriggerDBHelper.TABLE_NAME, TriggerDBHelper.C_ID + "=" + id , null);
            db.close();
            mDbHelper.close();
        // Refreshes the adapter's cursor after the database is closed so the list drops the
        // deleted row.
        mAdapterObj.updateCursor();

    }

    public void onClickSchedulerCancel(View view){
        int id = (Integer) view.getTag(R.string.TAG_ID);
        SchedulerAdapter mAdapterObj = (SchedulerAdapter)view.getTag(R.string.TAG_ADAPTER);
        // Cancel the pending alarm and mark the trigger as cancelled in the database
        Intent intent = new Intent(getApplicationContext(), ServiceRecorder.class);
        // The data URI, action and request code all come from the id, so getService can only
        // return the stored PendingIntent if the scheduling code built an intent with the same
        // values. Otherwise a new one is created and the real alarm stays set.
        intent.setData(Uri.parse("custom://" + id));
        intent.setAction(String.valueOf(id));
        // With flags 0, getService returns the existing matching PendingIntent or creates one.
        PendingIntent pending = PendingIntent.getService(getApplicationContext(), id, intent , 0);
        Log.d(TAG, " Check the object : "+ pending.toString()+" - for the ID - " + id);
        pending.cancel();
        Log.d(TAG, " Check the object after cancel : "+ pending.toString());
        AlarmManager mAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // AlarmManager removes any alarm whose intent matches pending.
        mAlarm.cancel(pending);

        ContentValues mAlarmCancelledContent = new ContentValues();
        // Writes state value 3 to the row with the tagged id; the row is kept, unlike in
        // onClickSchedulerDelete.
        mAlarmCancelledContent.put(TriggerDBHelper.C_STATE,3);

        TriggerDBHelper mDbHelper = new TriggerDBHelper(this);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        db.update(TriggerDBHelper.TABLE_NAME, mAlarmCancelledContent, TriggerDBHelper.C_ID + "=" + id , null);

        db.close();
        mDbHelper.close();

        mAdapterObj.updateCursor();

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes clicks on the home button to open or close the drawer, so they never
        // reach the default handling.
        if (cDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
