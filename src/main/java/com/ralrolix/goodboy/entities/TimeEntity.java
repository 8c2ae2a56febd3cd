package com.ralrolix.goodboy.entities;

/**
 * One weekday of a teacher's teaching times: morning (s), afternoon (x) and evening (w) flags.
 */
public class TimeEntity {
    private String weekday;
    private String s;
    private String x;
    private String w;

    public TimeEntity(String weekday, String s, String x, String w) {
        this.weekday = weekday;
        this.s = s;
        this.x = x;
        this.w = w;
    }

    public String getWeekday() {
        return weekday;
    }

    public String getS() {
        return s;
    }

    public String getX() {
        return x;
    }

    public String getW() {
        return w;
    }
}
