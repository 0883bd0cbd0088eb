// Stand-in for a.a.a.e, the obfuscated analytics tracker that the app was built with and that no
// registry serves. It sends nothing anywhere: it only logs each session call and event.
package a.a.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class e {
    private static final String TAG = "tracker";

    public e(Context context, String appKey) {
    }

    // Opens the session
    public void a() {
        Log.d(TAG, "open");
    }

    // Tags an event
    public void a(String event) {
        Log.d(TAG, event);
    }

    public void a(String event, String key, String value) {
        Log.d(TAG, event + " " + key + "=" + value);
    }

    public void a(String event, Map attributes) {
        Log.d(TAG, event + " " + attributes);
    }

    // Closes the session
    public void b() {
        Log.d(TAG, "close");
    }

    // Uploads the session
    public void c() {
        Log.d(TAG, "upload");
    }
}
