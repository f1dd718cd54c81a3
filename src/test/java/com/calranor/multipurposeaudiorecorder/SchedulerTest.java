/*
 * Robolectric tests of scheduled recordings. The input screen must store a row through
 * TriggerDBHelper and set a wake-up alarm whose intent starts ServiceRecorder with the duration
 * and row id. The Schedule list must colour rows by state, and its cancel and delete buttons must
 * change the row and the alarm. A fired alarm must record for the row's minutes and then update
 * the row. openInputScreen and schedule drive the screens as a user would, and stateOf and addRow
 * read and write the table directly. In these tests a row holds state 0 once scheduled, 1 after
 * its recording finishes and 3 after a cancel.
 */
package com.calranor.multipurposeaudiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

public class SchedulerTest extends AppTestBase {

    /**
     * Superclass construction runs before this initialiser, so app must already be set by the base
     * class at that point.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Opens the Schedule section and its Add menu, and returns the input screen that it starts. */
    private static SchedulerInputHelper openInputScreen(Navigator activity) {
        // Drawer item 1 is the Schedule section; the Add item must appear in its toolbar before it
        // can be clicked.
        tapDrawerItem(activity, 1);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar_id);
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_action_add));
        shadowOf(activity).clickMenuItem(R.id.menu_action_add);
        // Plays the host's part: the started intent must name SchedulerInputHelper and is used to
        // build that screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchedulerInputHelper.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SchedulerInputHelper.class, intent).setup().get();
    }

    /** Fills date (0-based month), time and duration as the user does, then presses OK. */
    private static void schedule(SchedulerInputHelper screen, int month, int hour, String minutes) {
        screen.findViewById(R.id.editTextSchedulerDate).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        // The dialog is checked with the base class's assertOnScreen only after idle(0) has let it
        // show.
        idle(0);
        assertOnScreen((ViewGroup) dates.findViewById(R.id.buttonDateOK).getParent());
        ((DatePicker) dates.findViewById(R.id.datePickerScheduler)).updateDate(2026, month, 24);
        dates.findViewById(R.id.buttonDateOK).performClick();
        screen.findViewById(R.id.editTextSchedulerTime).performClick();
        Dialog times = ShadowDialog.getLatestDialog();
        ((TimePicker) times.findViewById(R.id.timePickerScheduler)).setCurrentHour(hour);
        ((TimePicker) times.findViewById(R.id.timePickerScheduler)).setCurrentMinute(7);
        times.findViewById(R.id.buttonTimeOK).performClick();
        ((EditText) screen.findViewById(R.id.editTextSchedulerDuration_new)).setText(minutes);
        screen.findViewById(R.id.buttonSchedulerOK).performClick();
    }

    private int stateOf(int id) {
        SQLiteDatabase db = new TriggerDBHelper(app).getReadableDatabase();
        Cursor row = db.rawQuery("SELECT " + TriggerDBHelper.C_STATE + " FROM " + TriggerDBHelper.TABLE_NAME
                + " WHERE " + TriggerDBHelper.C_ID + " = ?", new String[]{String.valueOf(id)});
        // Returns -1 when no row has this id, which is how the delete test sees the removal.
        int state = row.moveToFirst() ? row.getInt(0) : -1;
        row.close();
        return state;
    }

    /**
     * Writes a row straight to the table with a 5 minute duration and no alarm, and returns the id
     * from insert.
     */
    private long addRow(int state, String trigger) {
        ContentValues values = new ContentValues();
        values.put(TriggerDBHelper.C_STATE, state);
        values.put(TriggerDBHelper.C_DURATION, 5);
        values.put(TriggerDBHelper.C_TRIGGER_VALUE, trigger);
        return new TriggerDBHelper(app).getWritableDatabase().insert(TriggerDBHelper.TABLE_NAME, null, values);
    }

    private static int colourOf(View row) {
        // The row body's background must be a ColorDrawable, or the cast fails.
        return ((ColorDrawable) row.findViewById(R.id.cvSchedulerItemBody).getBackground()).getColor();
    }

    @Test
    public void inputScreenStoresTheRowAndSetsItsAlarm() {
        Navigator activity = launch().get();
        SchedulerInputHelper screen = openInputScreen(activity);
        // With an empty duration, date and time are still shown, but the screen stays open and no
        // alarm is set.
        schedule(screen, 11, 15, "");
        assertEquals("24-12-2026", text(screen, R.id.editTextSchedulerDate));
        assertEquals("15:07", text(screen, R.id.editTextSchedulerTime));
        assertFalse(screen.isFinishing());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // CLEAR must empty both the date and the time fields.
        screen.findViewById(R.id.buttonSchedulerCLEAR).performClick();
        assertEquals("", text(screen, R.id.editTextSchedulerDate));
        assertEquals("", text(screen, R.id.editTextSchedulerTime));

        schedule(screen, 11, 15, "2");
        // A duration of 2 is accepted, so the screen finishes.
        assertTrue(screen.isFinishing());
        Cursor row = new TriggerDBHelper(app).getReadableDatabase().query(TriggerDBHelper.TABLE_NAME, null, null, null, null, null, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        int id = row.getInt(row.getColumnIndex(TriggerDBHelper.C_ID));
        assertEquals(0, row.getInt(row.getColumnIndex(TriggerDBHelper.C_STATE)));
        assertEquals(2, row.getInt(row.getColumnIndex(TriggerDBHelper.C_DURATION)));
        // The stored trigger is day/month/year with 12-hour time, so 15:07 becomes 03:07 PM.
        assertEquals("24/12/2026 03:07 PM", row.getString(row.getColumnIndex(TriggerDBHelper.C_TRIGGER_VALUE)));
        row.close();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm time is read back in the default time zone and must match 24 December 2026 at
        // 15:07.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(2026, at.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, at.get(Calendar.MONTH));
        assertEquals(24, at.get(Calendar.DAY_OF_MONTH));
        assertEquals(15, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(7, at.get(Calendar.MINUTE));
        // The alarm's saved intent must start ServiceRecorder with DURATION_RECORD 2 and the new
        // row's id under TRIGGER_NAME.
        Intent started = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ServiceRecorder.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra(ServiceRecorder.DURATION_RECORD, 0));
        assertEquals(id, started.getIntExtra(SchedulerInputHelper.TRIGGER_NAME, -1));

        // A 9:07 recording on the same day is accepted, but a second 15:07 one clashes with the
        // first row.
        schedule(openInputScreen(activity), 11, 9, "1");
        SchedulerInputHelper again = openInputScreen(activity);
        schedule(again, 11, 15, "3");
        assertEquals("Another recording scheduled at the same time, please select a different time.", ShadowToast.getTextOfLatestToast());
        // After the clash the warning is shown and the screen stays open.
        assertFalse(again.isFinishing());
        int atNine = 0;
        for (ShadowAlarmManager.ScheduledAlarm each : alarms.getScheduledAlarms()) {
            at.setTimeInMillis(each.getTriggerAtMs());
            atNine += at.get(Calendar.HOUR_OF_DAY) == 9 ? 1 : 0;
        }
        // Exactly one alarm falls at hour 9, the one for the 9:07 row.
        assertEquals(1, atNine);
        // The id spelling buttoSchedulerCANCEL is the one the layout uses; this button closes the
        // screen without saving.
        again.findViewById(R.id.buttoSchedulerCANCEL).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void scheduleSectionColoursRowsByStateAndRefreshesOnReturn() {
        ActivityController<Navigator> controller = launch();
        Navigator activity = controller.get();
        tapDrawerItem(activity, 1);
        // With no rows, the empty view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llEmptySchedulerView).getVisibility());

        // Rows with states 0, 1 and 3 are inserted directly; list child i is expected to be the
        // i-th row inserted.
        addRow(0, "01/01/2027 10:00 AM");
        addRow(1, "02/01/2027 10:00 AM");
        addRow(3, "03/01/2027 10:00 AM");
        // The pause and resume cycle stands for a return to the screen, which must reload the
        // list.
        controller.pause().resume();
        settle(activity);
        ListView list = (ListView) activity.findViewById(R.id.listViewScheduler);
        assertEquals(View.GONE, activity.findViewById(R.id.llEmptySchedulerView).getVisibility());
        Cursor shown = ReflectionHelpers.getField(list.getAdapter(), "cursor");
        list.getAdapter().getView(0, null, list);
        // Building a row view with no convertView must not replace the adapter's cursor.
        assertSame(shown, ReflectionHelpers.getField(list.getAdapter(), "cursor"));
        // The colours are green for state 0, yellow for state 1 and crimson for state 3.
        int[] colours = {R.color.green1, R.color.tint_yellow, R.color.crimson};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(activity.getResources().getColor(colours[i]), colourOf(row));
            // Only a row in state 0 offers cancel; the other rows offer delete instead.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.ibSchedulerItemCancel).getVisibility());
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, row.findViewById(R.id.ibSchedulerItemDelete).getVisibility());
        }
        // The list shows the duration that addRow fixed at 5.
        assertEquals("Duration : 5 minutes",
                text(list.getChildAt(0), R.id.tvSchedulerItemDuration));
    }

    @Test
    public void cancelButtonCancelsTheAlarmAndMarksTheRowCancelled() {
        ActivityController<Navigator> controller = launch();
        Navigator activity = controller.get();
        // One 1 minute recording at 9:07; in the checks below it is row id 1.
        schedule(openInputScreen(activity), 11, 9, "1");
        controller.pause().resume();
        settle(activity);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ListView list = (ListView) activity.findViewById(R.id.listViewScheduler);
        // The shown cursor is kept so that the test can check that the adapter closes it after the
        // cancel.
        Cursor shown = ReflectionHelpers.getField(list.getAdapter(), "cursor");
        list.getChildAt(0).findViewById(R.id.ibSchedulerItemCancel).performClick();
        settle(activity);
        assertTrue(shown.isClosed());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // A cancel sets state 3, removes the alarm and turns the row crimson with a delete button.
        assertEquals(3, stateOf(1));
        assertEquals(activity.getResources().getColor(R.color.crimson), colourOf(list.getChildAt(0)));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ibSchedulerItemDelete).getVisibility());
    }

    @Test
    public void deleteButtonRemovesTheRow() {
        // The long id returned by insert is narrowed for stateOf.
        int id = (int) addRow(1, "02/01/2027 10:00 AM");
        Navigator activity = launch().get();
        tapDrawerItem(activity, 1);
        ListView list = (ListView) activity.findViewById(R.id.listViewScheduler);
        list.getChildAt(0).findViewById(R.id.ibSchedulerItemDelete).performClick();
        settle(activity);
        // After delete, stateOf finds no row, and the list falls back to its empty view.
        assertEquals(-1, stateOf(id));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llEmptySchedulerView).getVisibility());
    }

    @Test
    public void scheduledAlarmRecordsForItsMinutesThenMarksTheRowDone() {
        // Two minutes, so the recording should end after 120000 ms.
        schedule(openInputScreen(launch().get()), 11, 9, "2");
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        alarms.fireAlarm(scheduled.get(0));
        idle(0);
        ServiceController<ServiceRecorder> service = RecorderTest.runStartedService();
        ShadowMediaRecorder recorder = RecorderTest.recorderOf(service);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());

        // At 119000 ms the service has not stopped itself and the row is still in state 0.
        idle(119000);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(0, stateOf(1));
        idle(1000);
        // At 120000 ms, which is 2 × 60000, the service has stopped itself and set the row to
        // state 1.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(1, stateOf(1));
        // Destroying the service must release its recorder.
        service.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }
}
