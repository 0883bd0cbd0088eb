/*
 * Static helpers that read and set a stream's volume through AudioManager, which is fetched anew
 * on every call. Each stream argument is an AudioManager STREAM_ constant.
 */
package de.caltalin.smstalkvc_online.device;

import android.content.Context;
import android.media.AudioManager;

public class VolumeControl {
    public static Integer getVolume(int stream, Context ctx) {
        AudioManager manager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        return manager.getStreamVolume(stream);
    }

    public static Integer getMaxVolume(int stream, Context ctx) {
        AudioManager manager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        return manager.getStreamMaxVolume(stream);
    }

    public static void setVolume(int stream, int targetVolume, Boolean ringerPlay, Context ctx) {
        AudioManager manager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        // Without ringerPlay FLAG_VIBRATE is passed instead of FLAG_SHOW_UI, so no volume panel is
        // shown.
        manager.setStreamVolume(stream, targetVolume, ringerPlay ? AudioManager.FLAG_SHOW_UI : AudioManager.FLAG_VIBRATE);
    }

    public static void setSolo(int stream, Boolean silence, Context ctx) {
        AudioManager manager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        // Solo set to true mutes all other streams until the same stream is called again with
        // false.
        manager.setStreamSolo(stream, silence);
    }
}
