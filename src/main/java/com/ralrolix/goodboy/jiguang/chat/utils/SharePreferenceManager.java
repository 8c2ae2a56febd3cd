package com.ralrolix.goodboy.jiguang.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrolix.goodboy.App;

/**
 * The chat login kept on the device: the chat password and the local path of the user's avatar.
 */
public class SharePreferenceManager {
    private static final String FILE_NAME = "jchat_configs";
    private static final String KEY_CACHED_PSW = "jchat_cached_psw";
    private static final String KEY_CACHED_AVATAR_PATH = "jchat_cached_avatar_path";

    private static SharedPreferences getPreferences() {
        return App.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setCachedPsw(String psw) {
        getPreferences().edit().putString(KEY_CACHED_PSW, psw).apply();
    }

    /**
     * null forgets the avatar path.
     */
    public static void setCachedAvatarPath(String path) {
        getPreferences().edit().putString(KEY_CACHED_AVATAR_PATH, path).apply();
    }
}
