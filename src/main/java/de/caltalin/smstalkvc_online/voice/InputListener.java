package de.caltalin.smstalkvc_online.voice;

/**
 * Callbacks that VoiceController uses to make its host close, show a message, update state or
 * listen again.
 */
public interface InputListener {
    public void onClose();
    public void onMessage(String message);
    public void onStateChanged(int delayMillis);
    public void onInputRequired();
}
