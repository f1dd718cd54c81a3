package com.calranor.multipurposeaudiorecorder;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * This class represents the recoder fragment and is used to recoder the sound
 */
public class RecoderFragment extends Fragment {

    //Class Logging Tag
    private static String TAG = RecoderFragment.class.getSimpleName();
    //Media player
    private MediaPlayer player = new MediaPlayer();
    //Whether the player holds a prepared recording, so it can start and seek
    private boolean playerPrepared = false;
    //Resets the play button when playback ends, set on each new player
    private MediaPlayer.OnCompletionListener completionListener;
    //Used to track the thread of player - To update the progress
    private Thread progressPlayer;
    //The area where the user should click to begin recording
    float[] activeArea;
    //To record the when to process of start button pressed and to calculate the onTouch of the button for 2 seconds
    private long startTime = 0;
    //Helper file manager used to manage the files in the app
    private FileManager fileManager;
    //Application context
    private Context context = SypVoiceRecorderapplication.applicationContext;
    //Shared preference to store some settings of the app
    private SharedPreferences prefs;
    //UI Views references
    private View view;
    private CircleThrobbing customView;
    private SeekBar sbAudioTracker;
    private TextView tvAudioFileName, tvAudioFileDuration, tvAudioFileDurationTracker;
    private ImageButton ibDelete, ibShare, ibSkipBack, ibSkipForward, ibStop, ibPlayPause;
    //to get number of files in the folder
    private int fileCount = 0;
    //Intents to communicate to the service to begin the service recording
    private Intent intent_service;
    //Recevier that recieves message from service
    private BroadcastReceiver broadcastRecieverServiceFirst;
    //The file of the latest recording that is saved
    private File audioFile;
    //Preference manager and the editor
    private SharedPreferences playerPreference = PreferenceManager.getDefaultSharedPreferences(SypVoiceRecorderapplication.applicationContext);
    private SharedPreferences.Editor edit = playerPreference.edit();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_recorder, container, false);

        //Initialize other views
        customView = (CircleThrobbing) view.findViewById(R.id.circleThrobbing);
        // Each new view starts with a fresh player. updateAudioData below replaces it again when a
        // recording exists, so the completion listener at the end of this method is attached to
        // that prepared player.
        player.release();
        player = new MediaPlayer();

        sbAudioTracker = (SeekBar) view.findViewById(R.id.sbRecorder);
        tvAudioFileName = (TextView) view.findViewById(R.id.tvPlayerFilename);
        tvAudioFileDuration = (TextView) view.findViewById(R.id.tvPlayerFileLength);
        tvAudioFileDurationTracker = (TextView) view.findViewById(R.id.tvPlayerTracker);
        ibDelete = (ImageButton) view.findViewById(R.id.ibRecorderDelete);
        ibShare = (ImageButton) view.findViewById(R.id.ibRecorderShare);
        ibSkipBack = (ImageButton) view.findViewById(R.id.ibRecorderBackward10);
        ibSkipForward = (ImageButton) view.findViewById(R.id.ibRecorderForward10);
        ibStop = (ImageButton) view.findViewById(R.id.ibRecorderStop);
        ibPlayPause = (ImageButton) view.findViewById(R.id.ibRecorderPausePlay);

        //Initialize other variables
        fileManager = new FileManager(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        //Invoke the method that updates Player View -- audio file name & view
        updateAudioData();


        //Initialize the thread to track the player progress - takes cpu usage as it is thread

        progressPlayer = new Thread() {
            // Polls until playback stops. If playback is not running when the thread starts, it
            // only resets the bar to 0 and exits.
            public void run() {
                try {
                    sbAudioTracker.setProgress(0);
                    while (player.isPlaying()) {
                        // Multiplies before dividing so integer division keeps the percentage. For
                        // example, 30000 ms * 100 / 120000 ms gives 25.
                        sbAudioTracker.setProgress((player.getCurrentPosition() * sbAudioTracker.getMax() / player.getDuration()));
                        // The time label is changed on the UI thread. getActivity() must still
                        // return the host when each update is posted.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Update the time on the ui thread
                                tvAudioFileDurationTracker.setText(formatTime(player.getCurrentPosition()));
                            }
                        });
                        // Refreshes about every 10 ms, posting one label update per pass.
                        sleep(10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        //Receiver that updates the elapsed time and recording status from the service

        broadcastRecieverServiceFirst = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                customView.getCounter();
                customView.displayTime(intent.getStringExtra(ServiceRecorder.ELAPSED_TIME));
                // The running state comes from the shared preference flag, not from the broadcast
                // extras. The broadcast only carries the elapsed time text.
                if (prefs.getBoolean(ServiceRecorder.IS_SERVICE_STARTED, false)) {
                    customView.setCurrentStatus(true);
                } else {
                    customView.setCurrentStatus(false);
                }
            }
        };

        // Registered on the application context. The service broadcasts
        // ServiceRecorder.BROADCAST_UI_UPDATES to drive the timer display.
        context.registerReceiver(broadcastRecieverServiceFirst, new IntentFilter(ServiceRecorder.BROADCAST_UI_UPDATES));
        intent_service = new Intent(context, ServiceRecorder.class);
        //Add on touch listener to draw and view animation and start the recording service
        customView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Read on every touch so it matches the current view size. Indices 0 to 3 are
                // compared as left, top, right and bottom.
                activeArea = customView.activeArea();
                //Check to get only if the touch is at center circle
                if (motionEvent.getX() >= activeArea[0] && motionEvent.getX() <= activeArea[2]) {
                    if (motionEvent.getY() >= activeArea[1] && motionEvent.getY() <= activeArea[3]) {
                        // Only ACTION_DOWN starts or stops. Moves and releases inside the area are
                        // consumed but do nothing.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            // Start versus stop follows the stored service flag, so a recording
                            // begun from an earlier fragment instance is still treated as running.
                            if (!prefs.getBoolean(ServiceRecorder.IS_SERVICE_STARTED, false)) {
                                //Tasks to do
                                customView.start();
                                // startTime is kept in whole seconds, truncated. For example,
                                // System.nanoTime() of 100.9 s stores 100.
                                context.startService(intent_service);
                                //Store the first time we pressed start to prevent user to stop pressed before 2second
                                startTime = System.nanoTime() / 1000000000;
                            } else if (prefs.getBoolean(ServiceRecorder.IS_SERVICE_STARTED, false)) {
                                //Check if 2 seconds has passed
                                if (System.nanoTime() / 1000000000 - startTime > 2) {
                                    //Tasks to do
                                    context.stopService(intent_service);
                                    customView.stop();
                                    startTime = 0;
                                    //refresh the fragment
                                    RecoderFragment recoFrag = new RecoderFragment();
                                    // Replacing with a new instance rebuilds the view, so
                                    // updateAudioData loads the recording that was just saved.
                                    getFragmentManager().beginTransaction().replace(R.id.content_frame, recoFrag).commit();
                                }
                            }
                        }
                    }
                }
                // Every touch is consumed, including touches outside the active area.
                return true;
            }
        });
        //Add listener for play button
        ibPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fileCount is set by updateAudioData. At zero the player buttons do nothing.
                if (fileCount > 0) {
                    if (player != null && player.isPlaying()) {
                        //Player is not null and the player is playing - Pause the player - Update the play button image
                        player.pause();
                        ibPlayPause.setImageResource(R.drawable.ic_play);
                    } else if (player != null && playerPrepared) {
                        //Player is not null but player is not playing - start the player - update the play/pause button
                        player.start();
                        // A new thread is built for each start because a Thread can only be
                        // started once.
                        progressPlayer = new Thread() {
                            public void run() {
                                try {
                                    sbAudioTracker.setProgress(0);
                                    while (player.isPlaying()) {
                                        // Read once here, so an update still queued when the view goes does not read the released player
                                        final int position = player.getCurrentPosition();
                                        sbAudioTracker.setProgress((position * sbAudioTracker.getMax() / player.getDuration()));
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //Update the time on the ui thread
                                                tvAudioFileDurationTracker.setText(formatTime(position));
                                            }
                                        });
                                        sleep(10);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        progressPlayer.start();
                        ibPlayPause.setImageResource(R.drawable.ic_pause);
                    }
                }
            }
        });
        //Add listener for delete button
        ibDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fileCount > 0) {
                    //Create a delete confirmation dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.dialog_delete_confirm);
                    builder.setMessage(R.string.player_image_view_delete_description);
                    builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //delete the file
                            if (player != null && player.isPlaying()) {
                                player.stop();
                            }
                            // audioFile is the newest file chosen by updateAudioData. Refreshing
                            // afterwards selects the next newest file and a new player.
                            fileManager.deleteFile(audioFile.getAbsolutePath());
                            updateAudioData();
                        }
                    });
                    builder.setNegativeButton("Cancel", null);
                    AlertDialog d = builder.create();
                    if (player != null) {
                        d.show();
                    } else {
                        //if no file is found, show a snack bar with no file found error
                        Snackbar.make(view, R.string.no_file_found, Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });
        //Add listener for share button
        ibShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fileCount > 0) {
                    if (player != null) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);        // temp permission for receiving app to read this file
                        intent.setType("audio/mp3");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audioFile));
                        intent.putExtra(Intent.EXTRA_SUBJECT, audioFile.getName());
                        intent.putExtra(Intent.EXTRA_TEXT, "File has been created and sent by Multipurpose Voice Recorder. Click on the link to check the app - " +
                                "market://details?id=com.calranor.multipurposeaudiorecorder");
                        startActivity(Intent.createChooser(intent, "Share via"));
                    } else {
                        Snackbar.make(view, R.string.no_file_found, Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });
        //Add listener for stop button
        ibStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fileCount > 0) {
                    if (player != null && player.isPlaying()) {
                        player.pause();
                        // Stopping is done as pause plus seek to 0, so the player stays prepared
                        // and Play can resume without prepare().
                        player.seekTo(0);
                        sbAudioTracker.setProgress(0);
                        ibPlayPause.setImageResource(R.drawable.ic_play);
                    } else if (player != null && playerPrepared) {
                        player.seekTo(0);
                        sbAudioTracker.setProgress(0);
                    }
                }
            }
        });
        //Add listener for skip backward button
        ibSkipBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fileCount > 0) {
                    // Skips back 5 s, only while playing, and clamps at 0. At 12000 ms it seeks to
                    // 7000. At 3200 ms it seeks to 0.
                    if (player != null && player.isPlaying() && (player.getCurrentPosition() - 5000) > 0) {
                        player.seekTo((player.getCurrentPosition() - 5000));
                    } else if (player != null && player.isPlaying()) {
                        player.seekTo(0);
                    }
                }

            }
        });
        //Add listener for skip forward button
        ibSkipForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fileCount > 0) {
                    // Skips forward 5 s, only while playing, and clamps at the end. With a 60000
                    // ms duration, 57000 ms goes to 60000.
                    if (player != null && player.isPlaying() && (player.getCurrentPosition() + 5000) >= player.getDuration()) {
                        player.seekTo(player.getDuration());
                    } else if (player != null && player.isPlaying()) {
                        player.seekTo((player.getCurrentPosition() + 5000));
                    }
                }

            }
        });
        sbAudioTracker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps bar progress back to milliseconds. With duration 120000, progress 25 and
                // max 100, this gives 30000, shown as "00:30". It also fires for the progress
                // thread's own updates.
                if (playerPrepared) {
                    tvAudioFileDurationTracker.setText(formatTime((player.getDuration() * seekBar.getProgress() / seekBar.getMax())));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the drag ends, not while the thumb moves.
                if (playerPrepared) {
                    player.seekTo((player.getDuration() * seekBar.getProgress() / sbAudioTracker.getMax()));
                }
            }
        });
        completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Once playback ends isPlaying() is false, so the progress thread leaves its loop
                // by itself. Only the icon needs resetting.
                ibPlayPause.setImageResource(R.drawable.ic_play);
            }
        };
        player.setOnCompletionListener(completionListener);
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        //Pause the playback
        if (player != null && player.isPlaying()) {
            // Playback is paused whenever the fragment leaves the foreground, so Play can resume it.
            player.pause();
            ibPlayPause.setImageResource(R.drawable.ic_play);
        }
        //App is sent to background
        super.onPause();
    }

    @Override

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        context.unregisterReceiver(broadcastRecieverServiceFirst);
        player.release();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    /**
     * Reloads the recordings, sets fileCount, picks the newest file, and prepares a new player for
     * it. With no files it shows placeholders instead.
     */
    private void updateAudioData() {
        //Get the list of files in app audio data directory
        File[] fileList = fileManager.getFileList();
        // Counted before sorting. getFileList() must return an array, not null.
        fileCount = fileList.length;
        // From KitKat on the order is by modification time; before that it is by file name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //sort the files by last modified date
            Arrays.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File file, File file2) {
                    // Compares explicitly instead of subtracting, so the long difference is never
                    // narrowed to int. Ascending order puts the newest file last. Equal times keep
                    // their order because Arrays.sort on objects is stable.
                    long k = file.lastModified();
                    long l = file2.lastModified();

                    if (k < l) {
                        return -1;
                    } else if (k == l) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        } else {
            //sort the files by name
            Arrays.sort(fileList);
        }


        // Reset before loading so a previous file's position is not shown.
        sbAudioTracker.setProgress(0);
        playerPrepared = false;

        if (fileList.length > 0) {

            try {
                //Pick the latest file
                audioFile = fileList[fileList.length - 1];
                tvAudioFileName.setText(audioFile.getName());

                //Prepare the player with the file
                player.release();
                player = new MediaPlayer();
                player.setOnCompletionListener(completionListener);
                player.setDataSource(context, Uri.fromFile(audioFile));
                // prepare() is synchronous and reads the file on the calling thread. getDuration()
                // is only used after it returns.
                player.prepare();
                playerPrepared = true;
                tvAudioFileDuration.setText(formatTime(player.getDuration()));
            } catch (Exception e) {
                // Failures are only logged and leave playerPrepared false, so Play, Stop and the seek
                // bar leave the player alone. The file name may already be shown while the duration
                // text keeps its previous value.
                e.printStackTrace();
            }
        } else {
            //Update text view and other views to null
            tvAudioFileDuration.setText("--:-");
            tvAudioFileDurationTracker.setText("--:-");
            tvAudioFileName.setText("--.--");
        }

    }

    /**
     * Turns milliseconds into mm:ss, truncating partial seconds. 125999 gives "02:05". Minutes are
     * not capped at 59: 3723000 gives "62:03", and 100 or more minutes shows three digits.
     */
    private String formatTime(int dur) {
        String stringValue;
        int intervalSeconds, seconds, minutes;

        intervalSeconds = dur / 1000;
        seconds = intervalSeconds % 60;
        minutes = intervalSeconds / 60;

        if (minutes < 10) {
            stringValue = "0" + minutes + ":";
        } else {
            stringValue = minutes + ":";
        }

        if (seconds < 10) {
            stringValue = stringValue + "0" + seconds;
        } else {
            stringValue = stringValue + seconds;
        }
        return stringValue;
    }

    //Convert timeInMills to formated date(yyyy-MM-dd HH:mm:ss)
    private String formatDate(long milliSeconds) {

        // Create a DateFormatter object for displaying date in specified format.
        Date date = new Date(milliSeconds);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return formatter.format(date);

    }
}
