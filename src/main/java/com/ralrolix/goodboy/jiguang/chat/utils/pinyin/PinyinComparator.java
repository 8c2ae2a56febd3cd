package com.ralrolix.goodboy.jiguang.chat.utils.pinyin;

import com.ralrolix.goodboy.jiguang.chat.database.FriendEntry;

import java.util.Comparator;

public class PinyinComparator implements Comparator<FriendEntry> {

    @Override
    public int compare(FriendEntry o1, FriendEntry o2) {
        // Entries with the same letter are equal. Entries lettered "@" sort first and "#" sort
        // last. All other letters compare as plain strings.
        if (o1.letter.equals(o2.letter)) {
            return 0;
        } else if (o1.letter.equals("@")
                || o2.letter.equals("#")) {
            return -1;
        } else if (o1.letter.equals("#")
                || o2.letter.equals("@")) {
            return 1;
        } else {
            return o1.letter.compareTo(o2.letter);
        }
    }

}
