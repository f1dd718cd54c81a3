package com.calranor.multipurposeaudiorecorder;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class represents the base adapter for the listview to show the list data
 */
public class SchedulerAdapter extends BaseAdapter {

    private static String TAG = SchedulerAdapter.class.getSimpleName();

    //Layout inflater to inflate the list view items
    private LayoutInflater mInflater;
    //Database Instance to perform the database queries
    private SQLiteDatabase db;
    //Database helper used to open the database
    private TriggerDBHelper helper;
    //Context of the activity that uses this adapter
    private Context context;
    //Cursor to navigate between the result of db queries
    private Cursor cursor;

    /**
     * Constructor of this class initializes the instances of activity specific context and the layout inflater
     *
     * @param context The context of the activity
     */
    public SchedulerAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        helper = new TriggerDBHelper(context);
        // One readable database is opened for the whole life of the adapter.
        db = helper.getReadableDatabase();
        updateCursor();
    }

    @Override
    public int getCount() {
        // Follows whichever cursor updateCursor last assigned.
        return cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Moves the shared cursor. pos must lie in 0..getCount()-1 for the read to succeed.
     */
    public int getRowID(int pos) {
        cursor.moveToPosition(pos);
        return cursor.getInt(cursor.getColumnIndex(TriggerDBHelper.C_ID));
    }

    /**
     * Query the database again and update the cursor to point to the database latest state
     */
    public void updateCursor() {
        if (cursor != null) {
            cursor.close();
        }
        // All rows and columns, no ORDER BY, so list order is whatever SQLite returns.
        cursor = db.query(TriggerDBHelper.TABLE_NAME, null, null, null
                , null, null, null);
        notifyDataSetChanged();
    }

    /**
     * Updates the list view according to the positon using custom  List view item
     *
     * @param position the index of the items whose information needs to be updated
     * @param convertView the reused view - used to avoid inflation of the layout every time when the view has to be changed
     * @param parent - the parent layout which this list view is included at
     * @return the view of the list view item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        //The holder is used to replace the views so that findviewbyid need not be called again n again
        if (convertView == null) {
            //The view is not inflated before, Inflate and setup the holder
            convertView = mInflater.inflate(R.layout.schedulerlistviewitem, null);
            holder = new ViewHolder();
            holder.cvBody = (CardView) convertView.findViewById(R.id.cvSchedulerItemBody);
            holder.tvDateTime = (TextView) convertView.findViewById(R.id.tvSchedulerItemTimeDate);
            holder.tvDuration = (TextView) convertView.findViewById(R.id.tvSchedulerItemDuration);
            holder.ibCancel = (ImageButton) convertView.findViewById(R.id.ibSchedulerItemCancel);
            holder.ibDelete = (ImageButton) convertView.findViewById(R.id.ibSchedulerItemDelete);
            convertView.setTag(holder);
        } else {
            //If the view was inflated, reuse the view and populate the view of its holder
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so every branch below sets the background and both button
        // visibilities. Otherwise a stale visible button could carry over from another row.
        cursor.moveToPosition(position);
        // Rows with a name are drawn grey, and only completed ones offer delete. Rows without a
        // name are coloured by C_STATE below.
        if (cursor.getString(cursor.getColumnIndex(TriggerDBHelper.C_NAME)) != null) {
            // getColor(int, Theme) exists from API 23. Older versions use the single-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.cvBody.setBackgroundColor(context.getResources().getColor(R.color.light_gray, null));
            } else {
                holder.cvBody.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
            }
            if (cursor.getInt(cursor.getColumnIndex(TriggerDBHelper.C_COMPLETED)) == 1) {
                holder.ibCancel.setVisibility(View.GONE);
                holder.ibDelete.setTag(cursor.getInt(cursor.getColumnIndex(TriggerDBHelper.C_ID)));
                holder.ibDelete.setVisibility(View.VISIBLE);
            }else {
                holder.ibCancel.setVisibility(View.GONE);
                holder.ibDelete.setVisibility(View.GONE);
            }
        } else {


            // State 0 shows green with cancel, state 1 shows yellow with delete, and any other
            // value shows crimson with delete.
            if (cursor.getInt(cursor.getColumnIndex(TriggerDBHelper.C_STATE)) == 0) {
                holder.cvBody.setBackgroundColor(context.getResources().getColor(R.color.green1));
                holder.ibDelete.setVisibility(View.GONE);
                holder.ibCancel.setVisibility(View.VISIBLE);
                // Keyed tags need a resource id, hence the string ids as keys. The click handler
                // can read back both the row id and this adapter.
                holder.ibCancel.setTag(R.string.TAG_ID, cursor.getInt(cursor.getColumnIndex(TriggerDBHelper.C_ID)));
                holder.ibCancel.setTag(R.string.TAG_ADAPTER, SchedulerAdapter.this);
            } else if (cursor.getInt(cursor.getColumnIndex(TriggerDBHelper.C_STATE)) == 1) {
                holder.cvBody.setBackgroundColor(context.getResources().getColor(R.color.tint_yellow));
                holder.ibCancel.setVisibility(View.GONE);
                holder.ibDelete.setVisibility(View.VISIBLE);
                holder.ibDelete.setTag(R.string.TAG_ID, cursor.getInt(cursor.getColumnIndex(TriggerDBHelper.C_ID)));
                holder.ibDelete.setTag(R.string.TAG_ADAPTER, SchedulerAdapter.this);
            } else {
                holder.cvBody.setBackgroundColor(context.getResources().getColor(R.color.crimson));
                holder.ibCancel.setVisibility(View.GONE);
                holder.ibDelete.setVisibility(View.VISIBLE);
                holder.ibDelete.setTag(R.string.TAG_ID, cursor.getInt(cursor.getColumnIndex(TriggerDBHelper.C_ID)));
                holder.ibDelete.setTag(R.string.TAG_ADAPTER, SchedulerAdapter.this);
            }
        }
        holder.tvDateTime.setText(cursor.getString(cursor.getColumnIndex(TriggerDBHelper.C_TRIGGER_VALUE)));
        holder.tvDuration.setText("Duration : " + cursor.getString(cursor.getColumnIndex(TriggerDBHelper.C_DURATION)) + " minutes");

        return convertView;
    }

    private String formatDate(long milliSeconds) {

        // Create a DateFormatter object for displaying date in specified format.
        Date date = new Date(milliSeconds);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return formatter.format(date);

    }
    /**
     * Caches the child views of one list item so findViewById runs only at inflation.
     */
    private class ViewHolder {
        CardView cvBody;
        TextView tvDateTime;
        TextView tvDuration;
        ImageButton ibCancel;
        ImageButton ibDelete;
    }
}
