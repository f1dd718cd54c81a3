/*
 * Tests playback of recordings under FileManager.ROOT in three places. These are the recorder
 * section's player bar on the newest file, the recordings list with controls in the open row's
 * drop-down, and the drawn info bar with the time formatters; FileManager naming and listing are
 * tested too. Recording files hold only zero bytes, and ShadowMediaPlayer is told each file's
 * duration, so lengths are reported without any audio. Player positions advance with idle, while
 * the fragments' progress threads run in real time, so some steps join a thread or sleep before
 * continuing.
 */
package com.calranor.multipurposeaudiorecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlaybackTest extends AppTestBase {


    /** Puts a recording of the given length, age and size into FileManager.ROOT. */
    static File recording(String name, int durationMs, long modified, int bytes) throws Exception {
        // The file holds zeros of the given size; only the size is read back, since playback is
        // simulated.
        File file = new File(FileManager.ROOT, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        // Modification time in epoch milliseconds; a larger value makes the file newer for the
        // sections that sort by time.
        file.setLastModified(modified);
        // Registers the duration under this file's URI, the key ShadowMediaPlayer uses to find
        // media info; the second value is a preparation delay of 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    private static int imageOf(View button) {
        // Reads the resource id the button's drawable was created from, which tells the play icon
        // from the pause icon.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    private static void click(View view) {
        // idle(0) runs whatever the click posted to the main looper, so the views show its effect
        // before any assertion.
        view.performClick();
        idle(0);
    }

    /** Positions move on with the clock while playing, so they are compared within 100 ms. */
    private static void assertAt(int millis, MediaPlayer player) {
        // The 100 ms tolerance absorbs clock movement between the action and the read.
        assertEquals(millis, player.getCurrentPosition(), 100);
    }

    /** Drags the seek bar while paused, once the fragment's progress thread has stopped moving it. */
    private static void seek(Object fragment, SeekBar bar, int progress) throws InterruptedException {
        ((Thread) ReflectionHelpers.getField(fragment, "progressPlayer")).join(1000);
        // Joining the progress thread for up to a second first keeps it from overwriting the value
        // set here. onStopTrackingTouch is called directly because that is where the fragment
        // seeks.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(0);
    }

    private static void confirmDelete() {
        // Takes the most recent dialog, the delete confirmation, and presses its positive button.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private void assertSharedChooser(Activity activity, File file) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(file.getName(), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("File has been created"));
    }

    /**
     * With no recordings the bar shows placeholders and every control does nothing: play keeps the
     * play icon, delete opens no dialog, and seeking leaves the player IDLE.
     */
    @Test
    public void recorderSectionPlaysTheNewestRecording() throws Exception {
        Activity empty = launch().get();
        assertEquals("--.--", text(empty, R.id.tvPlayerFilename));
        assertEquals("--:-", text(empty, R.id.tvPlayerFileLength));
        assertEquals("--:-", text(empty, R.id.tvPlayerTracker));
        click(empty.findViewById(R.id.ibRecorderPausePlay));
        click(empty.findViewById(R.id.ibRecorderDelete));
        assertEquals(R.drawable.ic_play, imageOf(empty.findViewById(R.id.ibRecorderPausePlay)));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        Object emptySection = empty.getFragmentManager().findFragmentById(R.id.content_frame);
        seek(emptySection, (SeekBar) empty.findViewById(R.id.sbRecorder), 50);
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf((MediaPlayer) ReflectionHelpers.getField(emptySection, "player")).getState());

        // File0 has the lower number but the later modification time, so the section chooses by
        // time, not by name.
        recording("File1.mp3", 10000, 1000000L, 10);
        File newest = recording("File0.mp3", 62999, 2000000L, 10);
        ActivityController<Navigator> controller = launch();
        Navigator activity = controller.get();
        assertOnScreen((ViewGroup) activity.findViewById(R.id.ibRecorderPausePlay).getParent());
        assertEquals("File0.mp3", text(activity, R.id.tvPlayerFilename));
        // 62999 ms truncates to 62 s, shown as 01:02.
        assertEquals("01:02", text(activity, R.id.tvPlayerFileLength));
        View play = activity.findViewById(R.id.ibRecorderPausePlay);
        click(play);
        MediaPlayer player = ReflectionHelpers.getField(activity.getFragmentManager().findFragmentById(R.id.content_frame), "player");
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(newest)), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_pause, imageOf(play));
        // Pausing and resuming the activity stops playback, and it stays stopped until play is
        // tapped again.
        controller.pause().resume();
        assertFalse(player.isPlaying());
        click(play);
        assertTrue(player.isPlaying());

        // Each backward and forward tap moves 5000 ms. 7000 becomes 2000, then 2000 clamps at 0
        // instead of going negative, and forward takes 0 to 5000.
        idle(7000);
        click(activity.findViewById(R.id.ibRecorderBackward10));
        assertAt(2000, player);
        click(activity.findViewById(R.id.ibRecorderBackward10));
        assertAt(0, player);
        click(activity.findViewById(R.id.ibRecorderForward10));
        assertAt(5000, player);
        // Play toggles to paused and the icon back to play; stop also rewinds the position to 0.
        click(play);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play, imageOf(play));
        click(play);
        click(activity.findViewById(R.id.ibRecorderStop));
        assertFalse(player.isPlaying());
        assertAt(0, player);
        assertEquals(R.drawable.ic_play, imageOf(play));

        // Progress 95 of 100 seeks to 95% of 62999 ms, truncated to 59849 ms, and the tracker
        // shows 00:59.
        seek(activity.getFragmentManager().findFragmentById(R.id.content_frame), (SeekBar) activity.findViewById(R.id.sbRecorder), 95);
        assertAt(59849, player);
        assertEquals("00:59", text(activity, R.id.tvPlayerTracker));
        click(play);
        // Forward from 59849 would pass the end, so the position clamps at the duration, 62999.
        click(activity.findViewById(R.id.ibRecorderForward10));
        assertAt(62999, player);

        click(activity.findViewById(R.id.ibRecorderStop));
        click(play);
        Thread.sleep(200); // the progress thread runs in real time and queues its time updates
        // Leaving for the recordings section while playing must replace the fragment cleanly.
        tapDrawerItem(activity, 2);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof PlayerFragment);
    }

    @Test
    public void recorderSectionSharesAndDeletesTheNewestRecording() throws Exception {
        recording("File1.mp3", 10000, 1000000L, 10);
        File newest = recording("File2.mp3", 20000, 2000000L, 10);
        Navigator activity = launch().get();

        click(activity.findViewById(R.id.ibRecorderShare));
        assertSharedChooser(activity, newest);

        // Delete asks first: the file survives until the dialog's positive button is pressed.
        click(activity.findViewById(R.id.ibRecorderDelete));
        assertTrue(newest.exists());
        MediaPlayer player = ReflectionHelpers.getField(activity.getFragmentManager().findFragmentById(R.id.content_frame), "player");
        confirmDelete();
        assertFalse(newest.exists());
        // Deleting releases the player (state END), and the bar falls back to the next newest
        // file, File1, whose 10000 ms shows as 00:10.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals("File1.mp3", text(activity, R.id.tvPlayerFilename));
        assertEquals("00:10", text(activity, R.id.tvPlayerFileLength));
    }

    /**
     * The newest file cannot be opened: it is still named in the bar, but play, stop and seek
     * leave the player IDLE, and delete still removes it.
     */
    @Test
    public void recorderSectionLeavesAnUnreadableNewestRecordingUnplayedButDeletable() throws Exception {
        recording("File1.mp3", 10000, 1000000L, 10);
        File unreadable = new File(FileManager.ROOT, "File2.mp3");
        unreadable.createNewFile();
        // Setting this URI as a data source throws IOException, so the player never leaves IDLE.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.fromFile(unreadable)), new IOException("unreadable"));
        Navigator activity = launch().get();
        Object section = activity.getFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("File2.mp3", text(activity, R.id.tvPlayerFilename));
        click(activity.findViewById(R.id.ibRecorderPausePlay));
        click(activity.findViewById(R.id.ibRecorderStop));
        seek(section, (SeekBar) activity.findViewById(R.id.sbRecorder), 50);
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf((MediaPlayer) ReflectionHelpers.getField(section, "player")).getState());

        click(activity.findViewById(R.id.ibRecorderDelete));
        confirmDelete();
        assertFalse(unreadable.exists());
        assertEquals("File1.mp3", text(activity, R.id.tvPlayerFilename));
    }

    /**
     * The list shows recordings oldest first by modification time. Tapping a row opens its
     * drop-down and plays that file, and recreating the activity returns to the recorder section.
     */
    @Test
    public void recordingsSectionListsOldestFirstAndOpensTheTappedRow() throws Exception {
        Navigator empty = launch().get();
        tapDrawerItem(empty, 2);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.llEmptyPlayerView).getVisibility());

        // File10 is older although its name sorts before File2. 65000 ms shows as 01:05. 2048
        // bytes shows as 2 Kb and 1536 as 1 Kb, so sizes are divided by 1024 and truncated.
        File oldest = recording("File10.mp3", 65000, 1000000000L, 2048);
        File newer = recording("File2.mp3", 5999, 2000000000L, 1536);
        ActivityController<Navigator> controller = launch();
        Navigator activity = controller.get();
        tapDrawerItem(activity, 2);
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        assertEquals(View.GONE, activity.findViewById(R.id.llEmptyPlayerView).getVisibility());
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("File10.mp3", text(first, R.id.textViewListFileName));
        assertEquals("01:05", text(first, R.id.textViewListFileDuration));
        assertEquals("2 Kb", text(first, R.id.TextViewListFileSize));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(oldest.lastModified())),
                text(first, R.id.TextViewListFileCreated));
        assertEquals("File2.mp3", text(second, R.id.textViewListFileName));
        // 5999 ms truncates to 00:05.
        assertEquals("00:05", text(second, R.id.textViewListFileDuration));
        assertEquals("1 Kb", text(second, R.id.TextViewListFileSize));

        // The adapter's own MediaPlayer is released (END) once the list is filled.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(list.getAdapter(), "mediaPlayer")).getState());
        // Tapping a second row closes the first row's drop-down and releases its player before a
        // new player starts the tapped file.
        list.performItemClick(first, 0, 0);
        assertEquals(View.VISIBLE, dropDown(first).getVisibility());
        MediaPlayer firstPlayer = ReflectionHelpers.getField(activity.getFragmentManager().findFragmentById(R.id.content_frame), "player");
        list.performItemClick(second, 1, 0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstPlayer).getState());
        assertEquals(View.GONE, dropDown(first).getVisibility());
        assertEquals(View.VISIBLE, dropDown(second).getVisibility());
        MediaPlayer player = ReflectionHelpers.getField(activity.getFragmentManager().findFragmentById(R.id.content_frame), "player");
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(newer)), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        Thread.sleep(200); // the progress thread runs in real time and queues its time updates
        // Recreating the activity returns to the recorder section rather than restoring the
        // recordings section.
        controller.recreate();
        idle(0);
        assertTrue(controller.get().getFragmentManager().findFragmentById(R.id.content_frame) instanceof RecoderFragment);
    }

    /**
     * Index 1 of the row's first child is the drop-down; inside it, index 0 holds the seek bar and
     * index 1 the button row.
     */
    private static ViewGroup dropDown(View row) {
        return (ViewGroup) ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(1);
    }

    @Test
    public void openRowControlsPlaySeekShareDeleteAndStopOnBroadcast() throws Exception {
        File file = recording("File1.mp3", 65000, 1000000000L, 10);
        recording("File2.mp3", 5000, 2000000000L, 10);
        Navigator activity = launch().get();
        tapDrawerItem(activity, 2);
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        View row = list.getChildAt(0);
        list.performItemClick(row, 0, 0);
        // Button order in the row, as used below: 0 delete, 1 share, 2 backward, 3 forward, 4
        // stop, 5 play/pause.
        ViewGroup buttons = (ViewGroup) dropDown(row).getChildAt(1);
        // idle(0) lets layout run, so assertOnScreen sees real sizes and positions.
        idle(0);
        assertOnScreen(buttons);
        SeekBar bar = (SeekBar) ((ViewGroup) dropDown(row).getChildAt(0)).getChildAt(0);
        View playPause = buttons.getChildAt(5);
        Object fragment = activity.getFragmentManager().findFragmentById(R.id.content_frame);
        MediaPlayer player = ReflectionHelpers.getField(fragment, "player");
        assertEquals(R.drawable.ic_pause, imageOf(playPause));

        // The same 5000 ms steps as the recorder bar: 7000 goes to 2000, then to 0, then forward
        // to 5000.
        idle(7000);
        click(buttons.getChildAt(2));
        assertAt(2000, player);
        click(buttons.getChildAt(2));
        assertAt(0, player);
        click(buttons.getChildAt(3));
        assertAt(5000, player);
        click(playPause);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play, imageOf(playPause));
        click(playPause);
        assertTrue(player.isPlaying());
        click(buttons.getChildAt(4));
        assertFalse(player.isPlaying());
        assertAt(0, player);
        // 95% of 65000 ms is 61750 ms. Forward then asks for 66750, which clamps at 65000.
        seek(fragment, bar, 95);
        assertAt(61750, player);
        click(playPause);
        click(buttons.getChildAt(3));
        assertAt(65000, player);

        click(buttons.getChildAt(1));
        assertSharedChooser(activity, file);

        click(buttons.getChildAt(0));
        confirmDelete();
        assertFalse(file.exists());
        // After the delete the adapter holds a single row, File2.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("File2.mp3", text(list.getChildAt(0), R.id.textViewListFileName));

        list.performItemClick(list.getChildAt(0), 0, 0);
        player = ReflectionHelpers.getField(fragment, "player");
        assertTrue(player.isPlaying());
        // The update_plaYer_view broadcast, with exactly this casing, releases the playing player
        // (END). The clicks that follow run against the released player.
        app.sendBroadcast(new Intent("update_plaYer_view"));
        idle(0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        click(playPause);
        click(buttons.getChildAt(4));
    }

    /** Records what the playback info bar draws. */
    private static class DrawnCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<float[]> lines = new ArrayList<>();

        /**
         * Records calls instead of drawing; nothing is passed to Canvas, so no bitmap is needed.
         */
        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines.add(new float[]{startX, startY, stopX, stopY});
        }
    }

    /**
     * measure, layout and a dispatched global layout give the bar its 640×160 size before
     * updateInfo is called with a 90000 ms duration, a 30000 ms position and a name.
     */
    @Test
    public void playbackInfoBarDrawsNameTimesAndProgress() {
        ScrollBarPlayerInfo bar = new ScrollBarPlayerInfo(app);
        bar.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 640, 160);
        bar.getViewTreeObserver().dispatchOnGlobalLayout();
        bar.updateInfo(90000, 30000, "Meeting.mp3");
        DrawnCanvas canvas = new DrawnCanvas();
        bar.draw(canvas);

        // Times use HH:MM:SS, so 30000 ms is 00:00:30 and 90000 ms is 00:01:30.
        assertEquals(List.of("Meeting.mp3", "00:00:30", "00:01:30"), canvas.texts);
        // The track runs from x 40 to 560 at y 112. The progress line covers 30000/90000, one
        // third of the 520 px, and ends at 40 + 173.33 = 213.33.
        assertArrayEquals(new float[]{40, 112, 560, 112}, canvas.lines.get(0), 0.01f);
        assertArrayEquals(new float[]{40, 112, 213.33f, 112}, canvas.lines.get(1), 0.01f);
    }

    /**
     * PlayerAdapter and RecoderFragment use MM:SS without wrapping minutes at 60: 125999 ms
     * truncates to 02:05, 3723000 ms is 62:03 and 6000000 ms is 100:00. The info bar's hours grow
     * past two digits, so 360000000 ms gives 100:00:00.
     */
    @Test
    public void timeFormatsPadTruncateAndKeepMinutesUncapped() {
        PlayerAdapter adapter = new PlayerAdapter(app);
        assertEquals("00:00", adapter.formatTime(999));
        assertEquals("02:05", adapter.formatTime(125999));
        assertEquals("62:03", adapter.formatTime(3723000));
        assertEquals("100:00", adapter.formatTime(6000000));
        RecoderFragment recorder = new RecoderFragment();
        assertEquals("02:05", format(recorder, "formatTime", 125999));
        assertEquals("62:03", format(recorder, "formatTime", 3723000));
        assertEquals("100:00", format(recorder, "formatTime", 6000000));
        ScrollBarPlayerInfo bar = new ScrollBarPlayerInfo(app);
        assertEquals("00:00:09", format(bar, "getFormatedTime", 9999));
        assertEquals("01:02:05", format(bar, "getFormatedTime", 3725000));
        assertEquals("100:00:00", format(bar, "getFormatedTime", 360000000));
    }

    private static String format(Object owner, String method, int millis) {
        // Calls the private formatter by name through reflection, passing an int argument.
        return ReflectionHelpers.callInstanceMethod(owner, method, ReflectionHelpers.ClassParameter.from(int.class, millis));
    }

    /**
     * With an empty folder the next name is File0.mp3. Once File2 and File10 exist, the next
     * number must be above 10, so naming follows the highest number, not the file count or file
     * age.
     */
    @Test
    public void fileManagerNamesPastTheHighestNumberAndListsByName() throws Exception {
        FileManager files = new FileManager(app);
        assertEquals(FileManager.ROOT + "/File0.mp3", files.getNextFilename());
        recording("File2.mp3", 1000, 3000000L, 1);
        recording("File10.mp3", 1000, 1000000L, 1);
        String next = files.getNextFilename();
        assertTrue(next.startsWith(FileManager.ROOT + "/File") && next.endsWith(".mp3"));
        assertTrue(Integer.parseInt(next.replace(FileManager.ROOT + "/File", "").replace(".mp3", "")) > 10);
        recording("File0.mp3", 1000, 2000000L, 1);
        assertEquals(3, files.getFileCount());
        // getFileList orders by name as strings, so File10 comes before File2, and modification
        // times play no part.
        File[] list = files.getFileList();
        assertEquals("File0.mp3", list[0].getName());
        assertEquals("File10.mp3", list[1].getName());
        assertEquals("File2.mp3", list[2].getName());
        // deleteFile takes an absolute path.
        files.deleteFile(list[1].getAbsolutePath());
        assertEquals(2, files.getFileCount());

        // With the folder emptied and removed and storage reported removed, the FileManager
        // constructor shows the No SD Card Detected toast and does not recreate the folder. The
        // list is then empty, the count is 0, the next name is still File0.mp3, and the recorder
        // bar shows its placeholder.
        new File(FileManager.ROOT, "File2.mp3").delete();
        new File(FileManager.ROOT, "File0.mp3").delete();
        new File(FileManager.ROOT).delete();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        FileManager absent = new FileManager(app);
        assertEquals("No SD Card Detected", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(FileManager.ROOT).exists());
        assertEquals(0, absent.getFileList().length);
        assertEquals(0, absent.getFileCount());
        assertEquals(FileManager.ROOT + "/File0.mp3", absent.getNextFilename());
        assertEquals("--.--", text(launch().get(), R.id.tvPlayerFilename));
    }
}
