/*
 * Holds external-storage path constants and converts a list of TimeEntity objects into a JSONArray
 * with one JSON object per entry.
 */
package com.ralrolix.goodboy.utils;

import android.os.Environment;

import com.ralrolix.goodboy.entities.TimeEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config
{
    // Sdcard Path
    public final static String SDCARD_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    //媒体文件缓存路径
    public final static String DEFAULT_CACHE_DIR = SDCARD_DIR + "/PLDroidPlayer";
    /**
     * An empty list gives an empty array, and each entity yields an object with the keys weekday,
     * s, x and w.
     */
    public static JSONArray timeList2Json(List<TimeEntity> data) {
        JSONArray jsonArray = new JSONArray();
        for (TimeEntity time : data) {
            JSONObject json = new JSONObject();
            try {

                json.put("weekday", time.getWeekday());
                json.put("s", time.getS());
                json.put("x", time.getX());
                json.put("w", time.getW() );
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The object is appended even after a JSONException, carrying only the keys that were
            // set before the failure.
            jsonArray.put(json);
        }
        return jsonArray;
    }



}
