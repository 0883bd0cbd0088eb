/*
 * Drives the app through HostPhone from its entry points and checks the event log, views or system
 * state that each job leaves behind. Sessions start through the bridge with a bundle from
 * settings(), and the user's steps are fed in each time the app listens. Within one look the log
 * gets toasts, started intents, sent SMS, mic image changes, listening and closing in that order.
 * Many checks compare only the end of the log, because each session first logs its start-up and a
 * reused phone keeps the events of earlier sessions.
 */
package de.caltalin.smstalkvc_online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.util.DataSource;

/** One test for each job that the app does, each from its start. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * This number passes Phone.isValidPhoneNumber, so sessions built from the defaults get past
     * the number check.
     */
    static final String NUMBER = "+4917612345678";

    // The SMS reader app's settings: a number, no countdown, no intro, the replies; then the pairs
    static Bundle settings(Object... pairs) {
        // Defaults are written first so that any pair may replace them; for example,
        // settings("phonenumber", "0176 1234") overwrites NUMBER.
        Bundle settings = new Bundle();
        settings.putString("phonenumber", NUMBER);
        settings.putString("vc_activeSecs", "0");
        settings.putBoolean("vc_intro", false);
        for (int n = 1; n <= 3; n++) {
            settings.putString("vc_reply" + n, "reply " + n);
        }
        // The pairs are read as key then value, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            // The value's class picks the Bundle setter: Boolean and Integer get typed entries,
            // and anything else is cast to String, so another non-null type throws
            // ClassCastException.
            if (pairs[i + 1] instanceof Boolean) {
                settings.putBoolean((String) pairs[i], (Boolean) pairs[i + 1]);
            } else if (pairs[i + 1] instanceof Integer) {
                settings.putInt((String) pairs[i], (Integer) pairs[i + 1]);
            } else {
                settings.putString((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        return settings;
    }

    static String session(Bundle settings, String... steps) throws Exception {
        // Each call gets a fresh phone with a recognizer and a network, so sessions run through
        // this helper share no events.
        return new HostPhone(true, true).session(settings, steps);
    }

    @Test
    public void infoScreenDisablesTheButtonOfAnInstalledApp() throws Exception {
        // Only the full app's package is installed, so its button is the one expected to show the
        // installed text and be disabled.
        InfoActivity info = new HostPhone(true, true).launch("org.example.smstalk");
        Button full = info.findViewById(R.id.b_sms);
        Button demo = info.findViewById(R.id.b_smsdemo);
        Button hide = info.findViewById(R.id.b_hideme);
        assertFalse(full.isEnabled());
        assertEquals(info.getString(R.string.b_sms_installed), full.getText().toString());
        assertTrue(demo.isEnabled());
        assertEquals(info.getString(R.string.b_smsdemo), demo.getText().toString());
        assertFalse(hide.getText().toString().isEmpty());
    }

    @Test
    public void storeButtonsAndAMissingRecognizerOpenStorePages() throws Exception {
        // No recognizer is registered, so the session started at the end shows the voice search
        // toast, opens that store page and closes at once.
        HostPhone phone = new HostPhone(false, true);
        InfoActivity info = phone.launch();
        info.findViewById(R.id.b_sms).performClick();
        // look is needed after each click because only look moves started intents into the log.
        phone.look();
        info.findViewById(R.id.b_smsdemo).performClick();
        phone.look();
        assertEquals("started android.intent.action.VIEW market://details?id=org.example.smstalk\n"
                + "started android.intent.action.VIEW market://details?id=org.example.smstalkdemo\n"
                + "toast " + info.getString(R.string.t_voicesearch) + "\n"
                + "started android.intent.action.VIEW market://details?id=com.google.android.voicesearch\n"
                + "closed\n"
                + "caller got 6", phone.session(settings()));
    }

    @Test
    public void hideButtonDisablesTheLauncherEntry() throws Exception {
        HostPhone phone = new HostPhone(true, true);
        InfoActivity info = phone.launch();
        info.findViewById(R.id.b_hideme).performClick();
        phone.look();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                info.getPackageManager().getComponentEnabledSetting(new ComponentName(info, InfoActivity.class)));
        assertEquals("toast " + info.getString(R.string.toast_restart), phone.log());
    }

    @Test
    public void bridgeStartsTheSessionWithTheBundleAndRepliesSixWhenItCloses() throws Exception {
        // With no active network the session closes within the first second, and nothing else is
        // logged before the closing and the reply 6.
        HostPhone phone = new HostPhone(true, false);
        OnlineActivity activity = phone.call(settings("vc_reply1", "on my way"));
        assertEquals(NUMBER, activity.getIntent().getStringExtra("phonenumber"));
        assertEquals("on my way", activity.getIntent().getStringExtra("vc_reply1"));
        phone.run(1000);
        assertEquals("closed\ncaller got 6", phone.log());
    }

    @Test
    public void sessionSetsTheVolumePlaysTheIntroAndListens() throws Exception {
        HostPhone phone = new HostPhone(true, true);
        AudioManager audio = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
        // Starting the system stream at 1 lets the check after the tap show that closing puts the
        // earlier volume back.
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 1, 0);
        phone.call(settings("vc_intro", true, "vc_lang", "en-GB", "savedvol", 15));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertTrue(phone.run(5000));
        assertEquals("prompt en/intro.mp3\nmic i_micro_red.png\nlistening (en-GB)\nmic i_micro.png", phone.log());
        phone.say("[tap]");
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        // An intro whose player fails its setup is told and passed over
        ShadowMediaPlayer.addException(DataSource.toDataSource("en/intro.mp3"), new IllegalStateException());
        phone.call(settings("vc_intro", true));
        assertTrue(phone.run(1000));
        assertTrue(phone.log().endsWith("prompt en/intro.mp3\ntoast Could not play audio\nmic i_micro_red.png\nlistening (en)\nmic i_micro.png"));
    }

    @Test
    public void invalidNumberIsPromptedAndCloses() throws Exception {
        // The space makes this number invalid, just as "+49 176" fails in RulesTest.
        assertEquals("prompt en/e_invalid.mp3\nclosed\ncaller got 6", session(settings("phonenumber", "0176 1234")));
    }

    @Test
    public void commandsCallBackSendRepliesAndStop() throws Exception {
        assertTrue(session(settings("vc_speak", false), "call back").endsWith(
                "prompt en/calling_back.mp3\nstarted android.intent.action.CALL tel:" + NUMBER + "\nclosed\ncaller got 6"));
        // An unknown phrase plays nocommand and listens again, so the session stays open for the
        // second step, which sends reply 3.
        assertTrue(session(settings("vc_speak", false, "vc_lang", "de"), "blabla", "Nachricht Nummer drei senden").endsWith(
                "step blabla\nprompt de/nocommand.mp3\nlistening (de)\nmic i_micro.png\n"
                + "step Nachricht Nummer drei senden\nprompt de/sending_r3.mp3\nsms to " + NUMBER + ": reply 3\nclosed\ncaller got 6"));
        assertTrue(session(settings(), "stop").endsWith("step stop\nprompt en/closing.mp3\nclosed\ncaller got 6"));
    }

    @Test
    public void keywordCommandIsConfirmedFirst() throws Exception {
        // "two" alone is only a keyword, so it is asked about first; "no" plays try_again, the
        // same keyword asks again, and only "yes" sends.
        assertTrue(session(settings("vc_speak", false), "two", "no", "number two", "yes").endsWith(
                "step two\nprompt en/q_send_r2.mp3\nlistening (en)\nmic i_micro.png\n"
                + "step no\nprompt en/try_again.mp3\nlistening (en)\nmic i_micro.png\n"
                + "step number two\nprompt en/q_send_r2.mp3\nlistening (en)\nmic i_micro.png\n"
                + "step yes\nprompt en/sending_r2.mp3\nsms to " + NUMBER + ": reply 2\nclosed\ncaller got 6"));
    }

    @Test
    public void testAndSpeakModesCallAndSendNothing() throws Exception {
        // In test mode calling back plays its prompt and then discard, and no CALL intent is
        // started.
        assertTrue(session(settings("phonenumber", "ISTESTMODE"), "call back").endsWith(
                "prompt en/calling_back.mp3\nprompt en/discard.mp3\nclosed\ncaller got 6"));
        // Speak mode's announcement plays nothing on this build: the session stays until the countdown
        HostPhone phone = new HostPhone(true, true);
        phone.call(settings("vc_activeSecs", "5"));
        phone.run(5000);
        phone.say("send reply number one");
        // With a five second countdown the session is still open nine seconds after the step, so
        // run gives false without a closing.
        assertFalse(phone.run(9000));
        assertTrue(phone.log().endsWith("prompt en/sending_r1.mp3"));
        phone.run(HostPhone.BOUND_MILLIS);
        assertTrue(phone.log().endsWith("prompt en/sending_r1.mp3\nclosed\ncaller got 6"));
    }

    @Test
    public void recognizerErrors() throws Exception {
        // The numbers are error codes handed to the recognizer's onError: 7 plays nocommand and
        // listens again, 6 closes with no prompt, 1 and 2 play e_network, and 5 plays e_generic.
        assertTrue(session(settings(), "[error 7]", "[error 6]").endsWith(
                "step [error 7]\nprompt en/nocommand.mp3\nmic i_micro_red.png\nlistening (en)\nmic i_micro.png\n"
                + "step [error 6]\nmic i_micro_red.png\nclosed\ncaller got 6"));
        assertTrue(session(settings(), "[error 1]").endsWith("prompt en/e_network.mp3\nmic i_micro_red.png\nclosed\ncaller got 6"));
        assertTrue(session(settings(), "[error 2]").endsWith("prompt en/e_network.mp3\nmic i_micro_red.png\nclosed\ncaller got 6"));
        assertTrue(session(settings(), "[error 5]").endsWith("prompt en/e_generic.mp3\nmic i_micro_red.png\nclosed\ncaller got 6"));
    }

    @Test
    public void countdownClosesTheSessionUnlessItIsOff() throws Exception {
        HostPhone phone = new HostPhone(true, true);
        phone.call(settings("vc_activeSecs", "2"));
        phone.run(1000);
        // With two seconds set, three seconds of running still leave the session open, and it
        // closes within the next two.
        assertFalse(phone.run(3000));
        assertNotNull(phone.session);
        assertFalse(phone.run(2000));
        assertNull(phone.session);
        // A restart with a delay counts the delay in seconds too
        phone.call(settings("vc_activeSecs", "2"));
        phone.run(1000);
        // The delay of 1000 counts as seconds, so the close comes only within eleven seconds
        // rather than a few.
        phone.session.get().restartTimer(2, 1000);
        assertFalse(phone.run(11000));
        assertNull(phone.session);
        // vc_activeSecs "0" from the defaults turns the countdown off, so the session outlives the
        // whole bound.
        phone.call(settings());
        phone.run(1000);
        assertFalse(phone.run(HostPhone.BOUND_MILLIS));
        assertNotNull(phone.session);
    }

    @Test
    public void micTapClosesAndLongPressSendsReplyOne() throws Exception {
        assertTrue(session(settings(), "[tap]").endsWith("step [tap]\nclosed\ncaller got 6"));
        HostPhone phone = new HostPhone(true, true);
        phone.call(settings("vc_speak", false));
        phone.run(1000);
        phone.say("[hold]");
        // A long press destroys the recognizer before the reply is sent, so the last run has no
        // listening left to stop at.
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
        phone.run(1000);
        assertTrue(phone.log().endsWith(
                "step [hold]\nprompt en/sending_r1.mp3\nsms to " + NUMBER + ": reply 1\nclosed\ncaller got 6"));
    }

    @Test
    public void rotationKeepsTheActivityAndItsMic() throws Exception {
        HostPhone phone = new HostPhone(true, true);
        OnlineActivity activity = phone.call(settings());
        phone.run(1000);
        // say gives true for a rotation, and the same activity object is expected afterwards, so
        // the app keeps listening across the configuration change.
        phone.say("[rotate]");
        assertSame(activity, phone.session.get());
        phone.say("stop");
        phone.run(1000);
        assertTrue(phone.log().endsWith(
                "step [rotate]\nmic i_micro.png\nstep stop\nprompt en/closing.mp3\nclosed\ncaller got 6"));
    }
}
