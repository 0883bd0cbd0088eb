/*
 * Voice commands, each holding the exact English and German phrase that SpeechParser compares
 * against a whole recognition hypothesis.
 */
package de.caltalin.smstalkvc_online.voice;

public enum Command {
    YES("yes", "ja"),
    NO("no", "nein"),
    CALLBACK("call back", "zur\u00fcckrufen"),
    STOP("stop", "stopp"),
    REPLY1("send reply number one", "nachricht nummer eins senden"),
    REPLY2("send reply number two", "nachricht nummer zwei senden"),
    REPLY3("send reply number three", "nachricht nummer drei senden"),
    /**
     * NOTFOUND has no phrases and marks a failed match. equalsIgnoreCase with null is false, so it
     * never matches directly.
     */
    NOTFOUND(null, null);

    public final String englishText;
    public final String germanText;

    Command(String en, String de){
        this.englishText = en;
        this.germanText = de;
    }
}
