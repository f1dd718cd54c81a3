/*
 * Manages a recordings folder under external storage. The constructor creates the folder when
 * storage is mounted, getNextFilename builds a new "File<n>.mp3" path inside it, and the remaining
 * methods list, count and delete its entries. Storage problems are reported as toasts on the given
 * context.
 */
package com.calranor.multipurposeaudiorecorder;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Arrays;

public class FileManager {
    private static String TAG = FileManager.class.getSimpleName();
    private File file;
    /**
     * Built once at class load from the external storage path.
     */
    public static String ROOT = android.os.Environment.getExternalStorageDirectory()+"/SPY_VOICE_RECORDER";
    public android.R.bool sdCardPresent;
    private File[] fileList;
    private Context context;
    private AdRequest.Builder adRequest;
    private AdView displayAD;
    public FileManager(Context context){
        this.context = context;
        file = new File(ROOT);
        if(getSDStatus()){
            try {
                // mkdir returns false when the folder already exists or cannot be made, and that
                // result is ignored here.
                file.mkdir();
            } catch (Exception e) {
                Toast.makeText(context, "No SD Card -- Folder not created", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }
    /**
     * Every entry must be named File<n>.mp3, otherwise parseInt throws NumberFormatException.
     * Example: File1.mp3 and then File2.mp3 in list order. File1 raises lastRecord to 1 and the
     * step makes it 2. File2 does not exceed 2, and the step makes it 3. The result is File3.mp3.
     * An empty folder gives File0.mp3.
     */
    public String getNextFilename(){
        fileList = file.listFiles();
        if (fileList == null) {
            fileList = new File[0];
        }
        int i = 0;
        int lastRecord = 0;
        while (i < fileList.length) {
            String nameNumber = fileList[i].getName().replace("File", "").replace(".mp3", "");
            int number = Integer.parseInt(nameNumber);
            if (number > lastRecord) {
                lastRecord = number;
            }
            lastRecord = lastRecord + 1;
            i = i + 1;
        }
        return ROOT + "/File" + lastRecord + ".mp3";
    }
    private boolean getSDStatus(){
        // Storage counts as present only when it is mounted for writing.
        if (Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            return true;
        }else{
            Toast.makeText(context, "No SD Card Detected", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * File sorts by path text, so File10 comes before File2. A folder that cannot be listed gives
     * an empty array.
     */
    public File[] getFileList(){
        File[] files = file.listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    /**
     * Every entry counts, whatever its name.
     */
    public int getFileCount(){
        File[] files = file.listFiles();
        return files == null ? 0 : files.length;
    }

    /**
     * The boolean returned by delete is ignored, so a path that is missing passes silently.
     */
    public void deleteFile(String path) {
        File file = new File(path);
        file.delete();
    }
}
