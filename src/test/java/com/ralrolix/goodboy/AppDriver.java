package com.ralrolix.goodboy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrolix.goodboy.network.LoginGet;
import com.ralrolix.goodboy.utils.SecretUtil;
import com.ralrolix.goodboy.utils.SharedPreferencesUtils;
import com.ralrolix.goodboy.view.RegisterView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Drives the app as a user would, under Robolectric, against the backend stand-in.
 */
public final class AppDriver {

    private static final List<ActivityController<?>> started = new ArrayList<>();

    private AppDriver() {
    }

    public static StubServer server() {
        // As on a device: Retrofit then hands its answers to the main looper. Set each time, as
        // Robolectric puts system properties back after each test.
        System.setProperty("java.vm.name", "Dalvik");
        return StubServer.start();
    }

    /**
     * Registers a parent (role 1) through the app's own requests, with the code the stand-in texted;
     * answers the new user's id.
     */
    public static String register(String phone, String password) {
        server();
        new LoginGet().getSmsCode(phone, SecretUtil.getSecret(phone), "signup", null);
        waitUntil(() -> server().lastSmsCode(phone) != null);
        String[] userId = {null};
        new LoginGet().registerUser("1", phone, password, server().lastSmsCode(phone), new RegisterView() {
            public void successRegister(Map<String, Object> map) { userId[0] = "" + map.get("user_id"); }
            public void failRegister(String msg) { throw new AssertionError(msg); }
        });
        waitUntil(() -> userId[0] != null);
        return userId[0];
    }

    /**
     * Stores a password login as the login screen does, so that the app logs in with it at start.
     */
    public static void storeLogin(String phone, String password) {
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "logintype", "1");
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "username", phone);
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "password", password);
    }

    public static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        server();
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /**
     * Lets the answers still on their way reach their screens, as a user who waits would see them.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 5000;
        do {
            idle();
            sleep(50);
            idle();
        } while (!server().quietFor(300) && System.currentTimeMillis() < end);
    }

    /**
     * Ends the test's screens and its login, so that the next test starts as the app does.
     */
    public static void reset() {
        settle();
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
        // FileProvider keeps each authority's folders for the process: this test's temporary folders end here.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        App.setUserid("");
        App.setRole("");
        App.setToken("");
    }

    /**
     * Starts the screen that the app last asked to start.
     */
    public static Activity startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen was started");
        }
        try {
            return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper run until the condition holds, as the stand-in's answers arrive.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Scrolls the list to its top, then to its last row, as a user does to load more. */
    public static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(0);
        idle();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
    }

    /** Makes the list's next page fail once; the list stays as it was, and the next scroll to the end loads that page. */
    public static void failedNextPageLoadsOnTheNextScroll(RecyclerView list, String endpoint) {
        int shown = list.getAdapter().getItemCount();
        server().failNext(endpoint);
        scrollToEnd(list);
        settle();
        if (list.getAdapter().getItemCount() != shown) {
            throw new AssertionError("the failed page changed the list");
        }
        scrollToEnd(list);
        waitUntil(() -> list.getAdapter().getItemCount() > shown);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The texts a user sees on the screen, in layout order.
     */
    /** Taps the nearest clickable view holding the text, as a finger on it would. */
    public static void tapText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no text " + text);
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppDriver.idle();
    }

    /** The first view under this one whose text is exactly this, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
