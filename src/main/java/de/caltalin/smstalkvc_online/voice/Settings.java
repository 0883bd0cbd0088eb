/*
 * Reads the session options once, at construction, from an intent's extras Bundle into final
 * fields, plus a mutable step value. Playback always uses STREAM_SYSTEM. The static log method has
 * an empty body, so log calls throughout the voice package print nothing.
 */
package de.caltalin.smstalkvc_online.voice;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import de.caltalin.smstalkvc_online.AppUtils;

public class Settings {
    public final Language language;
    public final String languageCode;
    public final boolean askConfirm;
    public final int activeSecs;
    public final String reply1;
    public final String reply2;
    public final String reply3;
    public final boolean introEnabled;
    public final int streamType;
    public final boolean speakEnabled;
    public final String phoneNumber;
    public final int savedVolume;
    public final boolean testMode;
    private int step;

    public Settings(Bundle extras, Context ctx) {
        this.streamType = AudioManager.STREAM_SYSTEM;
        // Stays -1 until setStep is called.
        this.step = -1;

        String lang = extras.getString("vc_lang");
        if(lang==null) {
            lang="en";
        }
        // Any code starting with "de", such as "de" or "de_AT", selects German, and the full code
        // is still kept in languageCode.
        if(lang.startsWith("de")) {
            this.language = Language.GERMAN;
        } else {
            this.language = Language.ENGLISH;
        }
        this.languageCode = lang;
        this.askConfirm = extras.getBoolean("vc_ask", true);
        // vc_activeSecs must be a decimal string. A missing or non-numeric value makes parseInt
        // throw, so construction fails.
        this.activeSecs = Integer.parseInt(extras.getString("vc_activeSecs"));
        this.reply1 = extras.getString("vc_reply1");
        this.reply2 = extras.getString("vc_reply2");
        this.reply3 = extras.getString("vc_reply3");
        this.introEnabled = extras.getBoolean("vc_intro", true);
        this.speakEnabled = extras.getBoolean("vc_speak", true);
        this.phoneNumber = extras.getString("phonenumber");
        // phonenumber must be present, since equals is called on it; the value ISTESTMODE turns
        // testMode on.
        testMode = this.phoneNumber.equals("ISTESTMODE");
        // savedvol defaults to 5 and is scaled by AppUtils.scaleValue for STREAM_SYSTEM, the
        // stream used for playback.
        this.savedVolume = AppUtils.scaleValue(AudioManager.STREAM_SYSTEM, ctx, extras.getInt("savedvol", 5));
    }

    public static void log(String s){
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }
}
