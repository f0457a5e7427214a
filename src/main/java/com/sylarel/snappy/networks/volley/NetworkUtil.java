/*
 * Checks connectivity through StaticData using the static application instance, so it needs no
 * Context but works only once SnappyApplication.onCreate has run.
 */
package com.sylarel.snappy.networks.volley;

import com.sylarel.snappy.SnappyApplication;
import com.sylarel.snappy.utils.StaticData;

public class NetworkUtil {

    public static boolean isConnected() {
        return StaticData.isConnectingToInternet(SnappyApplication.getInstance());
    }
}
