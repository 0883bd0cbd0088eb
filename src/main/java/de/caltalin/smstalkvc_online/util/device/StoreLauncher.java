/*
 * Builds a view intent for a market details URI from the package name and starts it through the
 * given context; nothing is kept between calls.
 */
package de.caltalin.smstalkvc_online.util.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class StoreLauncher {
    /**
     * Opens the store page of the given package.
     */
    public static void openStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        context.startActivity(intent);
    }
}
