package de.caltalin.smstalkvc_online.voice;

/**
 * Fixed record of one enqueued prompt: index, asset name, whether a confirming reply is expected,
 * duration, follow-up PostAction and command. The command is null for announcements.
 */
public class QueueItem {
    public final int index;
    public final String text;
    public final boolean replyExpected;
    final AudioQueue owner;
    public final PostAction action;
    /**
     * Read from the player with getDuration right after prepare.
     */
    public final int duration;
    public final Command command;

    public QueueItem(AudioQueue audioQueue, int itemCount, PostAction action, String prompt, boolean awaitReply, int duration, Command voiceCmd) {
        this.owner = audioQueue;
        this.index = itemCount;
        this.action = action;
        this.text = prompt;
        this.replyExpected = awaitReply;
        this.duration = duration;
        this.command = voiceCmd;
    }
}
