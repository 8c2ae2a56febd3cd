package com.ralrolix.goodboy;

import java.io.File;

/**
 * Where the app keeps what it can throw away: Fresco's picture cache under the app's cache folder.
 */
public class MyUrl {
    public static final String IMAGE_CACHE = App.getInstance().getCacheDir() + "/image_cache";

    public static File getCacheFile() {
        return new File(IMAGE_CACHE);
    }
}
