/*
 * Plays voice prompts stored as MP3 assets in a per-language folder and records each one as a
 * QueueItem, indexed in the order it was enqueued. Each enqueue creates a fresh MediaPlayer,
 * prepares it and starts it at once. It attaches a PlaybackCompletion that reports the item's
 * index back to the PlaybackListener, which then reads the item through getItem to decide what
 * follows. Failures in the prepare or start steps are reported through onFinish and onSpeak under
 * the same index. Only the newest player is kept in the player field.
 */
package de.caltalin.smstalkvc_online.voice;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioQueue {
    private final Context context;
    private final Language language;
    private final int streamType;
    private MediaPlayer player;
    /**
     * Items are never removed, so an item's index is also its position here and stays valid for
     * getItem.
     */
    private ArrayList<QueueItem> queue = new ArrayList<>();
    final PlaybackListener listener;

    public AudioQueue(PlaybackListener callbacks, Context context, Language language, int streamType) {
        this.listener = callbacks;
        this.context = context;
        this.language = language;
        this.streamType = streamType;
    }

    /**
     * The map is rebuilt on each call. A command with no entry in the chosen set returns null, for
     * example STOP when activeReply is true.
     */
    public String getPrompt(Command command, Boolean activeReply) {
        HashMap<Command, String> prompts = buildPrompts(activeReply);
        return prompts.get(command);
    }

    public QueueItem getItem(int index) {
        return queue.get(index);
    }

    public void release() {
        if(player!=null){
            player.release();
        }
    }

    /**
     * Returns the new item's index, which is the queue size before the call: the first item gets
     * 0, the next 1.
     */
    public int enqueue(String prompt, boolean waitReply, PostAction type, Command action) {
        int itemCount = queue.size();
        Settings.log("playing: "+prompt);
        AssetManager assetManager = context.getAssets();
        // Replaces the field, so release only reaches the newest player. Earlier players are
        // released by their PlaybackCompletion when they finish.
        player = new MediaPlayer();
        // The asset path is de/<prompt>.mp3 for German and en/<prompt>.mp3 for everything else.
        String folder = language == Language.GERMAN ? "de/" : "en/";
        boolean failed = false;
        try {
            AssetFileDescriptor asset = assetManager.openFd(folder + prompt+".mp3");
            player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
            asset.close();
            player.setOnCompletionListener(new PlaybackCompletion(this, itemCount, type));
            player.setAudioStreamType(streamType);
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e2) {
            failed = true;
        }

        // The item is added even after a failed prepare so that its index stays equal to
        // itemCount; a failure is reported once it is there, so a listener can look it up.
        queue.add(new QueueItem(this, itemCount, type, prompt, waitReply, player.getDuration(), action));
        if (failed) {
            listener.onFinish(itemCount);
            listener.onSpeak("Could not play audio");
        }

        try{
            player.start();
        } catch (IllegalStateException e2) {
            listener.onFinish(itemCount);
            listener.onSpeak("Could not play audio");
        }

        Settings.log( "added to queue, item#"+itemCount);
        return itemCount;
    }

    /**
     * Builds two different sets. The activeReply set, used when a confirming reply is expected,
     * covers only CALLBACK and REPLY1 to REPLY3. The other set also covers STOP, NO and NOTFOUND.
     */
    private HashMap<Command, String> buildPrompts(boolean activeReply) {
        HashMap<Command, String> prompts = new HashMap<>();
        if(activeReply) {
            prompts.put(Command.CALLBACK, "q_call_back");
            prompts.put(Command.REPLY1, "q_send_r1");
            prompts.put(Command.REPLY2, "q_send_r2");
            prompts.put(Command.REPLY3, "q_send_r3");
        } else {
            prompts.put(Command.CALLBACK, "calling_back");
            prompts.put(Command.STOP, "closing");
            prompts.put(Command.NO, "try_again");
            prompts.put(Command.REPLY1, "sending_r1");
            prompts.put(Command.REPLY2, "sending_r2");
            prompts.put(Command.REPLY3, "sending_r3");
            prompts.put(Command.NOTFOUND, "nocommand");
        }
        return prompts;
    }

}
