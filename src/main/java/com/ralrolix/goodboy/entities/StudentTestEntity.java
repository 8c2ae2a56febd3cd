package com.ralrolix.goodboy.entities;

/**
 * What a page of the personality test hands on: the page kind, the phone and code typed, and the score so far.
 */
public class StudentTestEntity {
    private int type;
    private String phone;
    private String yzm;
    private int score;

    public StudentTestEntity(int type, String phone, String yzm, int score) {
        this.type = type;
        this.phone = phone;
        this.yzm = yzm;
        this.score = score;
    }

    public int getType() {
        return type;
    }

    public String getPhone() {
        return phone;
    }

    public String getYzm() {
        return yzm;
    }

    public int getScore() {
        return score;
    }
}
