/*
 * Passes the network check to NetworkUtils.isConnected, so both give the same answer.
 */
package os.sdk.playpay.billingmodule.utils;

import android.content.Context;

import os.sdk.lib.core.util.NetworkUtils;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isConnected(context);
    }
}
