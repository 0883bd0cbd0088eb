package de.caltalin.smstalkvc_online.voice;

import android.media.MediaPlayer;

/**
 * Completion callback tied to one queue item. It releases the finished player and reports the
 * item's index through the queue's listener.
 */
class PlaybackCompletion implements MediaPlayer.OnCompletionListener {
    final AudioQueue queue;
    private final PostAction action;
    private final int index;

    PlaybackCompletion(AudioQueue audioQueue, int index, PostAction action) {
        this.queue = audioQueue;
        this.index = index;
        this.action = action;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Each player is released here once its prompt has played to the end.
        player.release();
        Settings.log("#" + index + ": " + action.name());
        queue.listener.onFinish(index);
    }
}
