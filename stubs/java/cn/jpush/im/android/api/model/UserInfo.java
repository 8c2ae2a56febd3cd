// Stand-in for JMessage's cn.jpush.im.android.api.model.UserInfo: a chat user.
package cn.jpush.im.android.api.model;

import java.io.File;

public class UserInfo {
    private final String userName;
    private final String appKey;

    public UserInfo(String userName, String appKey) {
        this.userName = userName;
        this.appKey = appKey;
    }

    public String getUserName() {
        return userName;
    }

    public String getAppKey() {
        return appKey;
    }

    /** Null: no avatar has been set for the user. */
    public File getAvatarFile() {
        return null;
    }
}
