/*
 * Checks the parts that the sessions rest on, one class at a time: phrase matching in
 * SpeechParser, confirmation in the session controller, reading settings from the bridge's bundle,
 * the prompt table in AudioQueue, volume scaling and number checks. Parser tests feed bundles
 * built by heard directly, while controller tests run whole sessions through the JobsTest helpers
 * and HostPhone.
 */
package de.caltalin.smstalkvc_online;

import static de.caltalin.smstalkvc_online.JobsTest.session;
import static de.caltalin.smstalkvc_online.JobsTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import de.caltalin.smstalkvc_online.device.Phone;
import de.caltalin.smstalkvc_online.voice.AudioQueue;
import de.caltalin.smstalkvc_online.voice.Command;
import de.caltalin.smstalkvc_online.voice.Language;
import de.caltalin.smstalkvc_online.voice.Settings;
import de.caltalin.smstalkvc_online.voice.SpeechParser;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the bundle the recognizer would deliver, with the candidates in the given order, as
     * parseResults reads them.
     */
    static Bundle heard(String... candidates) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(candidates)));
        return results;
    }

    @Test
    public void parserMatchesWholePhrasesInEitherLanguageAndCase() {
        SpeechParser english = new SpeechParser(Language.ENGLISH);
        // Neither candidate matches in the given case, yet the second matches its whole phrase
        // without regard to case, so the match is direct.
        assertEquals(Command.REPLY2, english.parseResults(heard("send a reply", "SEND Reply Number Two"), false));
        assertFalse(english.getIndirectMatch());
        assertEquals(Command.CALLBACK, new SpeechParser(Language.GERMAN).parseResults(heard("Zur\u00fcckrufen"), false));
        // A bundle with no result list gives NOTFOUND.
        assertEquals(Command.NOTFOUND, english.parseResults(new Bundle(), false));
    }

    @Test
    public void parserTakesYesAndNoOnlyWhileAReplyIsPending() {
        SpeechParser english = new SpeechParser(Language.ENGLISH);
        // Yes and no count only when the second argument says a reply is pending; "yes call" still
        // matches through its call keyword.
        assertEquals(Command.NOTFOUND, english.parseResults(heard("yes", "nope"), false));
        assertEquals(Command.CALLBACK, english.parseResults(heard("yes call"), false));
        assertEquals(Command.YES, english.parseResults(heard("yes"), true));
        assertEquals(Command.NO, new SpeechParser(Language.GERMAN).parseResults(heard("nein"), true));
    }

    @Test
    public void parserFallsBackToWholeKeywordsWhereTheEarliestKeywordWins() {
        SpeechParser english = new SpeechParser(Language.ENGLISH);
        // No candidate is a whole phrase, so the keyword three gives REPLY3, and the match is
        // marked as indirect.
        assertEquals(Command.REPLY3, english.parseResults(heard("send it", "number three"), false));
        assertTrue(english.getIndirectMatch());
        assertEquals(Command.CALLBACK, english.parseResults(heard("call one"), false));
        // Keywords must be whole words: "callback" and "stopped" contain call and stop but match
        // neither.
        assertEquals(Command.NOTFOUND, english.parseResults(heard("callback stopped"), false));
        assertEquals(Command.REPLY2, new SpeechParser(Language.GERMAN).parseResults(heard("nachricht zwei"), false));
    }

    @Test
    public void controllerAsksFirstOnlyForKeywordCallsAndReplies() throws Exception {
        // A stop phrase closes at once without a question, while with vc_ask false even a keyword
        // reply is sent straight away.
        assertTrue(session(settings(), "please stop").endsWith("step please stop\nprompt en/closing.mp3\nclosed\ncaller got 6"));
        assertTrue(session(settings("vc_ask", false, "phonenumber", "ISTESTMODE"), "three").endsWith(
                "step three\nprompt en/sending_r3.mp3\nprompt en/discard.mp3\nclosed\ncaller got 6"));
    }

    @Test
    public void controllerRunsAConfirmedCommandOnceAndNoClearsIt() throws Exception {
        // After "no" clears the pending reply, "yes" is no longer a command and plays nocommand.
        assertTrue(session(settings(), "three", "no", "yes").endsWith(
                "step no\nprompt en/try_again.mp3\nlistening (en)\nmic i_micro.png\nstep yes\nprompt en/nocommand.mp3\nlistening (en)\nmic i_micro.png"));
        HostPhone phone = new HostPhone(true, true);
        OnlineActivity activity = phone.call(settings());
        phone.run(1000);
        phone.say("three");
        phone.run(1000);
        assertTrue(activity.session.isAwaitingReply());
        phone.say("yes");
        assertFalse(activity.session.isAwaitingReply());
        // A further YES after the one that confirmed adds no second sending prompt, so the
        // confirmed command runs just once.
        activity.session.processCommand(Command.YES, false);
        phone.run(1000);
        assertTrue(phone.log().endsWith("step yes\nprompt en/sending_r3.mp3"));
    }

    @Test
    public void settingsReadTheLanguageTheDefaultsAndTestMode() {
        Bundle extras = new Bundle();
        extras.putString("phonenumber", "ISTESTMODE");
        extras.putString("vc_activeSecs", "7");
        // Without vc_lang the language is English, the flags default to true, vc_activeSecs is
        // parsed from its string, and ISTESTMODE sets test mode.
        Settings defaults = new Settings(extras, app);
        assertEquals(Language.ENGLISH, defaults.language);
        assertEquals("en", defaults.languageCode);
        assertEquals(7, defaults.activeSecs);
        assertTrue(defaults.askConfirm && defaults.introEnabled && defaults.speakEnabled && defaults.testMode);
        assertEquals(AppUtils.scaleValue(AudioManager.STREAM_SYSTEM, app, 5), defaults.savedVolume);
        // A regional tag such as de-AT still selects German, while an unknown language such as fr
        // falls back to English.
        extras.putString("vc_lang", "de-AT");
        extras.putString("phonenumber", JobsTest.NUMBER);
        Settings german = new Settings(extras, app);
        assertEquals(Language.GERMAN, german.language);
        assertFalse(german.testMode);
        extras.putString("vc_lang", "fr");
        assertEquals(Language.ENGLISH, new Settings(extras, app).language);
        extras.remove("vc_activeSecs");
        // vc_activeSecs has no default here: without it, parsing the number throws.
        assertThrows(NumberFormatException.class, () -> new Settings(extras, app));
    }

    @Test
    public void promptTableAsksOnlyForCallsAndRepliesAndEachPromptHasItsAssets() throws Exception {
        AudioQueue queue = new AudioQueue(null, app, Language.ENGLISH, AudioManager.STREAM_SYSTEM);
        assertEquals("q_call_back", queue.getPrompt(Command.CALLBACK, true));
        assertEquals("q_send_r3", queue.getPrompt(Command.REPLY3, true));
        assertNull(queue.getPrompt(Command.STOP, true));
        assertEquals("sending_r2", queue.getPrompt(Command.REPLY2, false));
        assertEquals("try_again", queue.getPrompt(Command.NO, false));
        assertNull(queue.getPrompt(Command.YES, false));
        // openFd throws for a missing asset, so this loop checks that every non-null prompt has
        // both an English and a German file.
        for (Command command : Command.values()) {
            for (boolean ask : new boolean[] {true, false}) {
                if (queue.getPrompt(command, ask) != null) {
                    app.getAssets().openFd("en/" + queue.getPrompt(command, ask) + ".mp3").close();
                    app.getAssets().openFd("de/" + queue.getPrompt(command, ask) + ".mp3").close();
                }
            }
        }
    }

    @Test
    public void volumeIsScaledFromTheMusicStreamAndNumbersAreChecked() {
        // The music stream goes to 15, the system stream to 7
        assertEquals(4, AppUtils.scaleValue(AudioManager.STREAM_SYSTEM, app, 8));
        assertEquals(7, AppUtils.scaleValue(AudioManager.STREAM_SYSTEM, app, 15));
        assertEquals(8, AppUtils.scaleValue(AudioManager.STREAM_MUSIC, app, 8));
        // Digits with plus, hyphen and dot pass, while a space or letters fail the check.
        assertTrue(Phone.isValidPhoneNumber("+4917612345678"));
        assertTrue(Phone.isValidPhoneNumber("0176-123.45"));
        assertFalse(Phone.isValidPhoneNumber("+49 176"));
        assertFalse(Phone.isValidPhoneNumber("abc"));
    }
}
