package com.ralrolix.goodboy.jiguang.chat.database;

/**
 * A chat friend as the contact list sorts it: by the first letter of the name's pinyin ("@" for
 * the top of the list, "#" for names that start with no letter).
 */
public class FriendEntry {
    public String letter;
}
