package de.caltalin.smstalkvc_online.voice;

/**
 * Tells ControllerListener what to do after an item ends; NOTHING and INTROFINISHED do nothing
 * there.
 */
public enum PostAction {
    NOTHING, CLOSE, VOICEACTION, INPUTAGAIN, INTROFINISHED;
}
