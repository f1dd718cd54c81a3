/*
 * Lists recordings from FileManager in a ListView, one row per file showing name, duration, size
 * in kilobytes and modification date. updateFileList fetches and sorts the file array; the
 * constructor and deleteFile both call it, and every index-based method reads that array, so
 * positions are valid only against the latest sort. getView caches row views in a ViewHolder and
 * opens each file briefly with MediaPlayer to read its duration.
 */
package com.calranor.multipurposeaudiorecorder;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class PlayerAdapter extends BaseAdapter {
    private Context context;
    /**
     * Sorted snapshot of the recordings; replaced as a whole by updateFileList.
     */
    private File[] fileList;
    private FileManager fileManager;
    private Typeface robotoFont;
    private MediaPlayer mediaPlayer;
    private LayoutInflater mInflater;

    private static String TAG = PlayerAdapter.class.getSimpleName();




    public PlayerAdapter(Context context){
        this.context = context;
        fileManager = new FileManager(context);
        mediaPlayer = new MediaPlayer();
        mInflater = LayoutInflater.from(context);
        // The font is loaded once from assets and applied to each newly inflated row.
        robotoFont=Typeface.createFromAsset(context.getAssets(), "font/roboto_thin.ttf");

        updateFileList();
    }

    public void updateFileList(){
        fileList = fileManager.getFileList();
        // On KitKat and later, files are sorted oldest first by lastModified; for example, files
        // modified at 100 and 200 order as 100 then 200, and ties keep compare at 0. Earlier
        // versions fall back to File's own ordering by path.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Arrays.sort(fileList, new Comparator<File>() {
                public int compare(File o1, File o2) {

                    long lastModified_1 = o1.lastModified();
                    long lastModified_2 = o2.lastModified();

                    // Compares instead of subtracting so large time gaps cannot overflow an int
                    // result.
                    if(lastModified_1 < lastModified_2) {
                        return -1;
                    }
                    else if(lastModified_1 == lastModified_2){
                        return 0;
                    }
                    else{
                        return 1;
                    }

                }

            });
        }
        else{
            Arrays.sort(fileList); // uses compare in File (or another class that implements Comparable)
        }
    }

    @Override
    public int getCount() {
        return fileList.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the File itself, made absolute, not a path string.
        return fileList[i].getAbsoluteFile();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public String getFileName(int i){
        return fileList[i].getName();
    }

    /**
     * Deletes by absolute path and then reloads and re-sorts, so the indexes shift; a ListView
     * only shows the change after notifyDataSetChanged.
     */
    public void deleteFile(int i){
        fileManager.deleteFile(fileList[i].getAbsolutePath());
        updateFileList();
    }






    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
       // A new row is inflated and its four text views cached with the font set once; recycled
       // rows get their holder back from the tag.
       if (convertView == null) {
           holder = new ViewHolder();

           convertView = mInflater.inflate(R.layout.listviewitem, null);
           holder.name = (TextView) convertView.findViewById(R.id.textViewListFileName);
           holder.duration = (TextView) convertView.findViewById(R.id.textViewListFileDuration);
           holder.size =  (TextView) convertView.findViewById(R.id.TextViewListFileSize);
           holder.date =   (TextView) convertView.findViewById(R.id.TextViewListFileCreated);


           holder.name.setTypeface(robotoFont);
           holder.duration.setTypeface(robotoFont);
           holder.size.setTypeface(robotoFont);
           holder.date.setTypeface(robotoFont);


           convertView.setTag(holder);

       } else {
        holder = (ViewHolder) convertView.getTag();

          }

        try {
            // A MediaPlayer is created for each bound row just to read its duration, and released
            // right after. If create fails and returns null, the duration shows "--:-".
            mediaPlayer = MediaPlayer.create(context, Uri.fromFile(fileList[position].getAbsoluteFile()));
            // Each branch sets the name first, so if an exception hits later, the remaining fields
            // of a recycled row keep the previous file's values.
            holder.name.setText(fileList[position].getName());
            if (mediaPlayer != null) {
                holder.duration.setText(formatTime(mediaPlayer.getDuration()));
                mediaPlayer.release();
            } else {
                holder.duration.setText("--:-");
            }
            holder.date.setText(formatDate(fileList[position].lastModified()));
            // Integer division truncates: 1536 bytes shows "1 Kb", and any file under 1024 bytes
            // shows "0 Kb".
            holder.size.setText(fileList[position].length()/1024 + " Kb"); //The length is in bytes

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }



    /**
     * Turns milliseconds into zero-padded mm:ss with minutes not capped at 59: 125000 gives 2
     * minutes and 5 seconds, "02:05", and 3725000 gives "62:05". Inputs from -999 to 999 all give
     * "00:00", because integer division rounds toward zero.
     */
    public String formatTime(int pos) {
        int seconds = pos / 1000;
        seconds = seconds % 60 ;
        int minutes = (pos / 1000) / 60;

        String temp = "";

        if(minutes < 10){
            temp += "0" + minutes + ":";
        }
        else{
            temp += minutes + ":";
        }
        if(seconds < 10){
            temp += "0" + seconds;
        }
        else{
            temp+= seconds;
        }


        return temp;
    }
    public String formatDate(long date){
        Date mDate = new Date(date);
        // A new formatter per call in the default locale and time zone, with a 24-hour clock.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(mDate);
    }
    /**
     * Caches the four text views of a row so getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        public TextView name, date, size, duration;
    }
}
