/*
 * Static helpers for external storage: they list the file names in a directory under the public
 * Downloads folder or the storage root, and create the maps folder under Downloads.
 */
package com.bravozo.tools;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class Others {

    public static String MAP_DIR = "/mapsforge/";

    /**
     * PP is appended to the path as is, so it should start with "/"; an absent or unreadable
     * directory makes listFiles return null, giving an empty list.
     */
    public static ArrayList<String> GetDownloadFiles(String PP){
        String path = GetDownload().toString() + PP;
        ArrayList<String> res = new ArrayList<String>();
        File directory = new File(path);

        File[] files = directory.listFiles();

        if(null != files)
        for (File file : files) {
            res.add(file.getName());
        }
        return res;
    }

    /**
     * Same as GetDownloadFiles, but relative to the external storage root.
     */
    public static ArrayList<String> GetFiles(String PP){
        String path = Environment.getExternalStorageDirectory().getPath() + PP;
        ArrayList<String> res = new ArrayList<String>();
        File directory = new File(path);

        File[] files = directory.listFiles();

        if(null != files)
        for (File file : files) {
            res.add(file.getName());
        }
        return res;
    }

    public static File GetDownload(){
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public static void CheckMakeMapsForge(){
        String path = GetDownload().toString() + MAP_DIR;
        File directory = new File(path);
        if(!directory.exists() || !directory.isDirectory()){
            // mkdir creates only the last level, so it fails if Downloads itself is missing; the
            // failure is only logged.
            if(!directory.mkdir()){
                Log.e("CheckMaps", "No dir: " + directory.toString());
            }
        }
    }
}
