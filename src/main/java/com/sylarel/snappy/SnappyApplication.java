/*
 * Holds the running application in a static field for callers without a Context, and at start-up
 * loads the bundled JSON config into StaticData.
 */
package com.sylarel.snappy;

import android.app.Application;

import com.sylarel.snappy.utils.StaticData;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class SnappyApplication extends Application {
    private static SnappyApplication instance;

    public static SnappyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try (InputStream in = getAssets().open("app_config.json")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // asset as one token. Any read or parse failure is only printed, leaving jsonObject as
            // it was.
            StaticData.jsonObject = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
