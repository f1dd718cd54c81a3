/*
 * Runs one microphone recording at a time as a started service. onStartCommand sets up
 * MediaRecorder for AAC audio in an MPEG-4 container, writes the started flag and posts the
 * per-second tick on the handler. A positive duration also posts a delayed stop on that handler.
 * onDestroy undoes these steps in reverse order: it drops every pending handler callback, stops
 * and releases the recorder, then clears the flag.
 */
package com.calranor.multipurposeaudiorecorder;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Records from the microphone into the next FileManager file while it runs. IS_SERVICE_STARTED in
 * the default preferences tells every caller whether it records, and BROADCAST_UI_UPDATES carries
 * the elapsed time as HH:MM:SS each second. A scheduled start (DURATION_RECORD minutes, row id in
 * SchedulerInputHelper.TRIGGER_NAME) stops by itself and marks its row done.
 */
public class ServiceRecorder extends Service {

    public static String IS_SERVICE_STARTED = "is_service_started";
    public static String ELAPSED_TIME = "elapsed_time";
    public static String BROADCAST_UI_UPDATES = "com.calranor.multipurposeaudiorecorder.UI_UPDATES";
    public static String DURATION_RECORD = "duration_record";

    private static String TAG = ServiceRecorder.class.getSimpleName();

    private MediaRecorder recorder;
    /**
     * Built without a looper argument while the service is constructed on the main thread, so
     * tick, the scheduled stop and onDestroy all run on that one thread.
     */
    private final Handler handler = new Handler();
    /**
     * Taken from elapsedRealtime when recording starts, so changes to the wall clock do not alter
     * the time that tick reports.
     */
    private long startTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Whole seconds since start, truncated. For example, 3725 s gives hours 3725/3600 = 1,
            // minutes 3725/60 % 60 = 2 and seconds 3725 % 60 = 5, which formats as 01:02:05.
            long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
            Intent update = new Intent(BROADCAST_UI_UPDATES);
            update.putExtra(ELAPSED_TIME, String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
            sendBroadcast(update);
            // Reposts itself, so ticks keep coming until onDestroy removes every callback. Each
            // post is timed from the end of the previous run, so small delays add up.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command that arrives while recording is ignored, so the first file and its timer
        // are kept, and the new command's duration is never applied.
        if (recorder != null) {
            return START_NOT_STICKY;
        }
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // The output path must be set before prepare. prepare must come after every setter and
            // before start, because MediaRecorder rejects any other order.
            recorder.setOutputFile(new FileManager(this).getNextFilename());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "Recording could not start", e);
            recorder.release();
            recorder = null;
            stopSelf();
            return START_NOT_STICKY;
        }
        // The flag is set only after start has succeeded. commit writes it synchronously, so it is
        // stored before the first tick goes out.
        setStarted(true);
        startTime = SystemClock.elapsedRealtime();
        handler.post(tick);

        // A missing intent or extra gives 0. With 0, no stop is scheduled and the recording runs
        // until something else stops the service.
        final int minutes = intent == null ? 0 : intent.getIntExtra(DURATION_RECORD, 0);
        if (minutes > 0) {
            // -1 marks a timed recording that has no schedule row, so nothing in the database is
            // updated for it.
            final int rowId = intent.getIntExtra(SchedulerInputHelper.TRIGGER_NAME, -1);
            // The stop is posted on the same handler, so if the service stops earlier, onDestroy
            // cancels it and the row stays unmarked. The delay is a long: 30 minutes gives 30 ×
            // 60000 = 1,800,000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rowId != -1) {
                        markDone(rowId);
                    }
                    stopSelf();
                }
            }, minutes * 60000L);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Callbacks are removed first so tick cannot broadcast a time after the recording has
        // ended, and so any pending scheduled stop is cancelled.
        handler.removeCallbacksAndMessages(null);
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
        // Cleared even when no recorder was running, so the flag is false after every shutdown.
        setStarted(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; callers reach the service only through start and stop commands, the
        // preference flag and the broadcasts.
        return null;
    }

    private void setStarted(boolean started) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean(IS_SERVICE_STARTED, started).commit();
    }

    /**
     * Sets C_STATE to 1, the recorded state, on the row whose C_ID matches; an id with no matching
     * row updates nothing. The method opens and closes its own connection for this single update.
     */
    private void markDone(int rowId) {
        ContentValues done = new ContentValues();
        done.put(TriggerDBHelper.C_STATE, 1);
        TriggerDBHelper helper = new TriggerDBHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.update(TriggerDBHelper.TABLE_NAME, done, TriggerDBHelper.C_ID + "=?", new String[]{String.valueOf(rowId)});
        db.close();
        helper.close();
    }
}
