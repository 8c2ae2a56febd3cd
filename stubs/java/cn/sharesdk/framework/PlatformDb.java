// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the account a platform authorized (none without the platform's app).
package cn.sharesdk.framework;

public class PlatformDb {
    /**
     * Nothing here sets these fields, so every getter stays empty, unlike ShareSDK after
     * authorization.
     */
    private String token = "";
    private String userId = "";
    private String userName = "";
    private String userIcon = "";
    private String userGender = "";

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserGender() {
        return userGender;
    }

    void clear() {
        token = "";
        userId = "";
        userName = "";
        userIcon = "";
        userGender = "";
    }
}
