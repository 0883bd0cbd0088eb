package de.caltalin.smstalkvc_online.voice;

/**
 * GERMAN selects the German phrases, keywords and prompt folder; ENGLISH selects the English ones.
 */
public enum Language {
    ENGLISH, GERMAN;
}
