/*
 * Keeps the logged-in session in static fields that any code can read without the instance. It
 * tracks open activities on the one instance, so removeALLActivity_ can finish them together.
 * getInstance returns null until onCreate runs, and onCreate starts Fresco before any drawee view
 * loads a picture.
 */
package com.ralrolix.goodboy;

import android.app.Activity;
import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: who is logged in (empty when nobody is), the tokens the backend hands out,
 * and the open screens, so that they can all be closed at once.
 */
public class App extends Application {
    /**
     * Set only in onCreate, so it is null until the platform creates the application.
     */
    private static App instance;
    private static String userid = "";
    private static String role = "";
    private static String token = "";
    private static String classToken = "";
    private static int time;
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
    }

    public static App getInstance() {
        return instance;
    }

    public static String getUserid() {
        return userid;
    }

    public static void setUserid(String userid) {
        // A null id is stored as "", so getUserid never returns null; the other setters store
        // whatever they are given.
        App.userid = userid == null ? "" : userid;
    }

    public static String getRole() {
        return role;
    }

    public static void setRole(String role) {
        App.role = role;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        App.token = token;
    }

    public static String getClassToken() {
        return classToken;
    }

    public static void setClassToken(String classToken) {
        App.classToken = classToken;
    }

    public static int getTime() {
        return time;
    }

    public static void setTime(int time) {
        App.time = time;
    }

    public void addActivity_(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity_(Activity activity) {
        activities.remove(activity);
    }

    public void removeALLActivity_() {
        // Loops over a copy, so a removeActivity_ call made while an activity finishes cannot
        // change the list under the loop; clear then drops any entries left.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
