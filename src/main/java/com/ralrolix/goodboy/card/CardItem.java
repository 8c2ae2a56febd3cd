/*
 * Holds the data for one card: an int title plus text, time, content and image URL strings. Each
 * value is set once in the constructor and read through getters, with no setters.
 */
package com.ralrolix.goodboy.card;

public class CardItem {

    private int mTitleResource;
    private String mTextResource;
    private String timeResource;
    private String contentResource;
    private String imageResource;

    /**
     * Arguments are stored as given with no checks, so any of the strings may be null.
     */
    public CardItem(int title, String text,String time,String content,String imageUrl) {
        mTitleResource = title;
        mTextResource = text;
        timeResource = time;
        contentResource = content;
        imageResource = imageUrl;
    }

    public String getImage(){
        return  imageResource;
    }

    public String getContent(){
        return  contentResource;
    }

    public String getTime(){
        return  timeResource;
    }

    public String getText() {
        return mTextResource;
    }

    public int getTitle() {
        return mTitleResource;
    }

}
