package com.ralrolix.goodboy.utils;

import static org.junit.Assert.assertEquals;

import com.ralrolix.goodboy.entities.TimeEntity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void teachingTimesBecomeOneObjectPerWeekdayInOrder() throws Exception {
        JSONArray json = Config.ProLogList2Json(Arrays.asList(
                new TimeEntity("1", "1", "0", "0"), new TimeEntity("2", "0", "1", "1")));

        assertEquals(2, json.length());
        assertEquals("1", json.getJSONObject(0).getString("weekday"));
        assertEquals("1", json.getJSONObject(0).getString("s"));
        assertEquals("0", json.getJSONObject(0).getString("x"));
        assertEquals("2", json.getJSONObject(1).getString("weekday"));
        assertEquals("1", json.getJSONObject(1).getString("w"));
    }
}
