/*
 * Turns AudioQueue playback events into controller actions. When a prompt ends, the finished
 * item's PostAction decides whether to close, run the item's command, ask for new input or do
 * nothing. Messages to speak are passed on to the controller's InputListener.
 */
package de.caltalin.smstalkvc_online.voice;

class ControllerListener implements PlaybackListener {
    final VoiceController controller;

    ControllerListener(VoiceController controller) {
        this.controller = controller;
    }

    @Override
    public void onFinish(int queueIndex) {
        Settings.log("Triggered onFinish");
        // The index comes from PlaybackCompletion or from AudioQueue's failure path, and both run
        // after the item was added, so the lookup finds it.
        QueueItem item = controller.audio.getItem(queueIndex);
        switch (item.action) {
            case CLOSE:
                controller.listener.onClose();
                break;
            case VOICEACTION:
                if(item.command!=null) {
                    controller.executeCommand(item.command, item.replyExpected, item.index);
                    controller.listener.onStateChanged(0);
                } else {
                    // Items with VOICEACTION come from enqueuePrompt, which always passes a
                    // command. Announcements carry a null command but use CLOSE.
                    throw new IllegalStateException("Command is null, but Voiceaction was sent");
                }
                break;
            case INPUTAGAIN:
                Settings.log("Triggering Input listener");
                controller.listener.onInputRequired();
                break;
            case NOTHING:
            case INTROFINISHED:
            default:
                break;
        }
    }

    @Override
    public void onSpeak(String message) {
        controller.listener.onMessage(message);
    }
}
