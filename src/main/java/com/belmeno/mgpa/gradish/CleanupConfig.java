/*
 * Holds a cleanup list read from JSON: parseConfig fills a version number and lists of directory
 * and file name strings, and reports success as a boolean.
 */
package com.belmeno.mgpa.gradish;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CleanupConfig {
    private static final String TAG = Constants.TAG + "_cleanPDFiles";

    public ArrayList<String> fileNames;
    public ArrayList<String> dirs;
    public long versionCode;

    /**
     * Returns false for null input or when a key is missing or mistyped. versionCode is written
     * before the arrays are read, so a later failure can leave it updated while the lists are not.
     * The lists stay null until a parse reaches them.
     */
    public boolean parseConfig(JSONObject jsonObject){
        if(jsonObject == null){
            return false;
        }
        try{
            versionCode = jsonObject.getLong("versionCode");

            JSONArray dirArray = jsonObject.getJSONArray("dir");
            JSONArray fileArray = jsonObject.getJSONArray("fileName");

            dirs = new ArrayList<>();
            fileNames = new ArrayList<>();
            for(int i=0; i<dirArray.length(); i++){
                String dirStr = dirArray.getString(i);
                dirs.add(dirStr);
            }
            for(int i=0; i<fileArray.length(); i++){
                String fileStr = fileArray.getString(i);
                fileNames.add(fileStr);
            }

            return true;
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return false;

    }
}
