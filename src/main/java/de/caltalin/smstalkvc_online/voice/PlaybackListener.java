package de.caltalin.smstalkvc_online.voice;

/**
 * Receives the index of a finished or failed queue item, and text to show when audio cannot play.
 */
public interface PlaybackListener {
    void onFinish(int index);
    void onSpeak(String message);
}
