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
     * Builds one JSON object per entry, in list order, with keys weekday, s, x and w. An empty
     * list gives an empty array, and a null list throws NullPointerException.
     */
    public static JSONArray ProLogList2Json(List<TimeEntity> data) {
        JSONArray ProLogJsonArray = new JSONArray();
        for (TimeEntity ProLogFloat : data) {
            JSONObject ProLogJson = new JSONObject();
            try {

                ProLogJson.put("weekday", ProLogFloat.getWeekday());
                ProLogJson.put("s", ProLogFloat.getS());
                ProLogJson.put("x", ProLogFloat.getX());
                ProLogJson.put("w", ProLogFloat.getW() );
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Added even after a failed put, so an object may lack some keys.
            ProLogJsonArray.put(ProLogJson);
        }
        return ProLogJsonArray;
    }



}
