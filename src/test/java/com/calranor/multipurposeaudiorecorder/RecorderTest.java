/*
 * Robolectric tests that start and stop recording through each entry point: a touch on the
 * throbbing circle, the home-screen widget's buttons, the widget helper screen, an alarm broadcast
 * and the navigator's widget click. Started services are only recorded by Robolectric, so after
 * each start action a test calls runStartedService to build and start ServiceRecorder from the
 * recorded intent. recorderOf reads the service's MediaRecorder through its shadow. stopHandedOn
 * checks that a stop was requested, destroys the service, and expects a released recorder and a
 * cleared started flag.
 */
package com.calranor.multipurposeaudiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class RecorderTest extends AppTestBase {



    /** Plays the host's part for a startService call: the next started intent must be ServiceRecorder's. */
    static ServiceController<ServiceRecorder> runStartedService() {
        // Takes the oldest recorded start intent, so the caller must have caused a start first;
        // with none, the getComponent call fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceRecorder.class.getName(), intent.getComponent().getClassName());
        // startId 1 stands for the first start; the circle test later sends a second command with
        // startId 2.
        return Robolectric.buildService(ServiceRecorder.class, intent).create().startCommand(0, 1);
    }

    static ShadowMediaRecorder recorderOf(ServiceController<ServiceRecorder> service) {
        // Reads the private field "recorder" by reflection, so this breaks if ServiceRecorder
        // renames it or stores something other than a MediaRecorder there.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(service.get(), "recorder"));
    }

    private boolean recording() {
        // Tests treat this preference flag as "recording"; it reads false when the key was never
        // written.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(ServiceRecorder.IS_SERVICE_STARTED, false);
    }

    private void stopHandedOn(ServiceController<ServiceRecorder> service) {
        // The recorder shadow is taken before destroy so that the same instance's state can be
        // checked after release.
        assertEquals(ServiceRecorder.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ShadowMediaRecorder recorder = recorderOf(service);
        service.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(!recording());
    }

    private static void tap(View view, float x, float y) {
        // Only ACTION_DOWN is sent, with no UP, so the view must act on the down event alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static int backgroundOf(View widget) {
        // getCreatedFromResId gives the resource the background was inflated from, which is
        // compared with R.mipmap ids.
        return shadowOf(widget.findViewById(R.id.buttonWidgetToggle).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tapOnTheButtonCircleRecordsAndALaterTapStops() throws Exception {
        Navigator activity = launch().get();
        // With File1.mp3 already present, the next recording is expected to be named File2.mp3.
        new File(FileManager.ROOT, "File1.mp3").createNewFile();
        CircleThrobbing face = (CircleThrobbing) activity.findViewById(R.id.circleThrobbing);
        float[] area = face.activeArea();
        // activeArea is read as left, top, right, bottom, so this is the centre point of the area.
        float x = (area[0] + area[2]) / 2, y = (area[1] + area[3]) / 2;

        // One pixel left of the area, then one pixel below it: neither tap may start the service.
        tap(face, area[0] - 1, y);
        tap(face, x, area[3] + 1);
        assertNull(shadowOf(app).getNextStartedService());

        tap(face, x, y);
        ServiceController<ServiceRecorder> service = runStartedService();
        ShadowMediaRecorder recorder = recorderOf(service);
        assertEquals(FileManager.ROOT + "/File2.mp3", recorder.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertTrue(recording());
        // After 1000 ms the display reads 00:00:01, and after 61000 ms more (62 s in all) it reads
        // 00:01:02, as hours:minutes:seconds.
        idle(1000);
        assertEquals("00:00:01", face.DisplayTime);
        idle(61000);
        assertEquals("00:01:02", face.DisplayTime);

        // The current section is kept so that the test can later read its player and check that it
        // was replaced.
        Object section = activity.getFragmentManager().findFragmentById(R.id.content_frame);
        // A second start command during recording must keep the same output file.
        service.startCommand(0, 2);
        assertEquals(FileManager.ROOT + "/File2.mp3", recorderOf(service).getOutputPath());
        tap(face, x, y);
        // A tap right after the start must not stop the recording.
        assertNull(shadowOf(app).getNextStoppedService());
        // RecoderFragment times the 2 s with System.nanoTime, which Robolectric's clock does not move.
        Thread.sleep(3100);
        tap(face, x, y);
        stopHandedOn(service);
        idle(0);
        // The old section's player must have reached END, that is, it was released when recording
        // stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(section, "player")).getState());
        // Exactly one receiver for the UI update broadcast may remain after the stop.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(ServiceRecorder.BROADCAST_UI_UPDATES)).size());
        assertNotSame(section, activity.getFragmentManager().findFragmentById(R.id.content_frame));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof RecoderFragment);
    }

    @Test
    public void widgetClickTogglesRecordingAndShowsIt() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(appWidgetProvider.class, R.layout.appwidget);
        // Creating the widget must not send any broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        View widget = widgets.getViewFor(id);

        widget.findViewById(R.id.buttonWidgetToggle).performClick();
        idle(0);
        ServiceController<ServiceRecorder> service = runStartedService();
        // While recording, the widget shows a zeroed timer and the "on" background.
        assertEquals("00:00:00", text(widget, R.id.textViewWidgetTimer));
        assertEquals(R.mipmap.widgeton, backgroundOf(widget));

        // A click on the widget's parent layout, not only on the toggle, stops the recording.
        widget.findViewById(R.id.linearlayoutWidgetParent).performClick();
        idle(0);
        stopHandedOn(service);
        assertEquals(R.mipmap.widgetoff, backgroundOf(widget));

        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(app, appWidgetProvider.class).setAction("PreferencesUpdated")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle(0);
        // The count of 1 includes the broadcast sent just above, so handling it must send no
        // further broadcast.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        // The view is fetched again after the update, and its toggle must still start a recording.
        widgets.getViewFor(id).findViewById(R.id.buttonWidgetToggle).performClick();
        idle(0);
        runStartedService();
    }

    @Test
    public void widgetHelperScreenTogglesRecording() {
        Robolectric.buildActivity(WidgetActionHelper.class).setup();
        ServiceController<ServiceRecorder> service = runStartedService();
        assertTrue(recording());
        // A second launch of the helper screen toggles the recording off.
        Robolectric.buildActivity(WidgetActionHelper.class).setup();
        stopHandedOn(service);
    }

    @Test
    public void alarmBroadcastStartsTheRecorder() {
        new TimeBroadcastReciever().SetAlarm(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // SetAlarm must schedule a wake-up alarm on wall-clock time; firing it must lead to a
        // service start.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        alarms.fireAlarm(alarm);
        idle(0);
        runStartedService();
        assertTrue(recording());
    }

    @Test
    public void navigatorWidgetClickTogglesRecordingAndTheWidget() {
        Navigator activity = launch().get();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(appWidgetProvider.class, R.layout.appwidget));

        // Each widgetClick toggles recording and also flips the widget's background.
        activity.widgetClick(null);
        ServiceController<ServiceRecorder> service = runStartedService();
        assertEquals(R.mipmap.widgeton, backgroundOf(widget));
        activity.widgetClick(null);
        stopHandedOn(service);
        assertEquals(R.mipmap.widgetoff, backgroundOf(widget));
    }
}
