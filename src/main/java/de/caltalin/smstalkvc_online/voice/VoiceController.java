/*
 * Drives a voice-command session. processCommand takes a recognised Command and plays a
 * confirmation or announcing prompt through AudioQueue, tagged with a PostAction. When that prompt
 * ends, ControllerListener calls executeCommand. It either keeps the command pending until a YES
 * or NO arrives, or carries it out: calling back, sending a preset SMS reply, closing, or asking
 * for input again. awaitingReply and pendingCommand hold the confirmation state between these
 * calls. With speech or test mode on, calls and SMS are replaced by a prompt that closes the
 * session.
 */
package de.caltalin.smstalkvc_online.voice;

import android.content.Context;

import de.caltalin.smstalkvc_online.AppUtils;
import de.caltalin.smstalkvc_online.device.Phone;

import java.util.HashMap;

public class VoiceController {
    private final Settings settings;
    /**
     * True between markPending and clearPending, while a YES or NO is awaited for pendingCommand.
     */
    private boolean awaitingReply = false;
    private final Context context;
    private Command pendingCommand = Command.NOTFOUND;
    AudioQueue audio;
    final InputListener listener;
    /**
     * Built by the field initialiser before the constructor body runs, so it already exists when
     * AudioQueue receives it.
     */
    private PlaybackListener callbacks = new ControllerListener(this);
    private final a.a.a.e analytics;

    public void stopAudio() {
        audio.release();
    }

    public VoiceController(Settings settings, Context context, InputListener listener, a.a.a.e analytics) {
        this.settings = settings;
        this.context = context;
        audio = new AudioQueue(this.callbacks, this.context, this.settings.language, settings.streamType);
        this.listener = listener;
        Settings.log("initilized");
        this.analytics = analytics;
    }

    /**
     * YES, NO and STOP never ask for confirmation, and other commands ask only when classified and
     * askConfirm are both true. Example: REPLY2 with both true plays q_send_r2 with replyExpected
     * true, and REPLY2 becomes pending when the prompt ends.
     */
    public void processCommand(Command cmd, boolean classified) {
        Settings.log("proccessing: "+cmd.name());
        if(cmd==Command.NOTFOUND) {
            // command not found
            enqueuePrompt(Command.NOTFOUND, false, PostAction.INPUTAGAIN);
        } else if(cmd!=Command.NO && cmd!=Command.YES && cmd!=Command.STOP && (classified)) {
            dispatchResult(cmd, settings.askConfirm);
        } else {
            dispatchResult(cmd, false);
        }
    }

    public boolean isAwaitingReply() {
        return awaitingReply;
    }

    private void dispatchResult(Command cmd, boolean ask) {
        Settings.log("result2action: "+cmd.name());
        // YES plays no prompt and acts on the pending command at once; its index -1 is not used,
        // since YES reaches neither startCallBack nor sendReply.
        if(cmd==Command.YES) {
            // yes is a special case
            executeCommand(Command.YES, false, -1);
        } else {
            enqueuePrompt(cmd, ask, PostAction.VOICEACTION);
        }
    }

    /**
     * Releasing first stops the newest prompt; reply one then starts without confirmation.
     */
    public void sendReplyOne() {
        audio.release();
        dispatchResult(Command.REPLY1, false);
    }

    /**
     * askConfirm selects the prompt set and is stored as the item's replyExpected, which
     * ControllerListener hands back as waitforreply.
     */
    private int enqueuePrompt(Command command, boolean askConfirm, PostAction action) {
        return audio.enqueue(audio.getPrompt(command, askConfirm), askConfirm, action, command);
    }

    /**
     * Reached from ControllerListener after a VOICEACTION prompt and from dispatchResult for YES.
     */
    void executeCommand(Command cmd, boolean waitforreply, int queueIndex) {
        boolean waitforinput=false;
        if(waitforreply) {
            markPending(cmd);
            waitforinput=true;
        } else {
            waitforinput = applyCommand(cmd, queueIndex);
        }
        if(waitforinput) {
            listener.onInputRequired();
        }
    }

    /**
     * Returns true only for NO, so that the host listens again.
     */
    private boolean applyCommand(Command cmd, int queueIndex) {
        boolean waitforinput=false;
        switch (cmd) {
            case YES:
                // pending and yes => reaffirm
                if(awaitingReply) {
                    clearPending(true);
                }
                break;
            case NO:
                // pending and no => deny
                if(awaitingReply) {
                    clearPending(false);
                }
                // no => input again
                waitforinput=true;
                break;
            case CALLBACK:
                // callback
                startCallBack(queueIndex);
                break;
            case STOP:
                // stop
                listener.onClose();
                break;
            case REPLY1:
                sendReply(settings.reply1, queueIndex, 1);
                break;
            case REPLY2:
                sendReply(settings.reply2, queueIndex, 2);
                break;
            case REPLY3:
                sendReply(settings.reply3, queueIndex, 3);
                break;
        }
        return waitforinput;
    }

    private void clearPending(boolean reaffirm) {
        listener.onStateChanged(0);
        if(reaffirm) {
            // Reaffirming replays the pending command without confirmation, so its announcing
            // prompt plays and then the command runs. dispatchResult only enqueues audio, so
            // pendingCommand is read before the lines below clear it.
            dispatchResult(pendingCommand, false);
        }
        awaitingReply=false;
        pendingCommand = Command.NOTFOUND;
    }

    private void markPending(Command cmd) {
        awaitingReply=true;
        pendingCommand=cmd;
    }

    private void startCallBack(int idx) {
        // The call is placed only when speech and test mode are both off. Otherwise announce plays
        // a closing prompt instead.
        if (!settings.speakEnabled && !settings.testMode) {
            analytics.a("START: Calling back", "mode", "normal");
            Phone.callNumber(context, settings.phoneNumber);
            listener.onClose();
        } else {
            announce("START: Calling back");
        }
    }

    /**
     * number is the reply's slot, 1 to 3, added to the dimensions map beside mode.
     */
    private void sendReply(String message, int queueIndex, int number) {
        if (!settings.speakEnabled && !settings.testMode) {
            HashMap<String, String> dimensions = new HashMap<>();
            dimensions.put("mode", "normal");
            dimensions.put("number", number + "");
            analytics.a("START: Sending reply", dimensions);
            Phone.sendSms(settings.phoneNumber, message);
            listener.onClose();
        } else {
            announce("START: Sending reply");
        }
    }

    /**
     * Test mode is checked before speakEnabled. Both branches enqueue a prompt with CLOSE and no
     * command, so the session closes when it ends. Callers reach here only when one of the two
     * flags is set.
     */
    private void announce(String message){
        if(settings.testMode) {
            analytics.a(message, "mode", "0");
            audio.enqueue("discard", false, PostAction.CLOSE, null);
        } else if(settings.speakEnabled) {
            analytics.a(message, "mode", "1");
            // The asset name comes from AppUtils.decodeBase64 and plays from the language folder
            // like any prompt.
            audio.enqueue(AppUtils.decodeBase64("YnV5"), false, PostAction.CLOSE, null);
        }
    }
}
