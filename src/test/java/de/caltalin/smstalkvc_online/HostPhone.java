package de.caltalin.smstalkvc_online;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.telephony.SmsManager;
import android.widget.ImageView;

import com.android.internal.telephony.ISms;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's part, for the start (DeviceRun) and the tests alike: Robolectric is the phone, this
 * class adds its speech recognizer, network and media player, plays the SMS reader app that binds
 * BridgeBinder, and the user who talks to the session. What the app does is written to events.
 */
class HostPhone {
    /**
     * Every prompt plays this long, whatever its real length.
     */
    static final int PROMPT_MILLIS = 500;
    /**
     * The clock moves in these steps, so timings are met only to within 100 ms.
     */
    static final int STEP_MILLIS = 100;
    /**
     * 300000 ms is five minutes: a session with no countdown stops here, not never.
     */
    static final long BOUND_MILLIS = 300000;

    final Application app = RuntimeEnvironment.getApplication();
    final List<String> events = new ArrayList<>();
    boolean echo;
    ActivityController<OnlineActivity> session;

    private final Map<Long, String> assetsByOffset = new HashMap<>();
    private Intent heard;
    private Drawable mic;
    private ShadowSmsManager.TextMultipartParams sms;
    private int toasts;

    /**
     * The media hooks are static, so only the latest HostPhone's assets and recorder apply.
     */
    HostPhone(boolean voiceSearch, boolean network) throws Exception {
        if (voiceSearch) {
            ResolveInfo recognizer = new ResolveInfo();
            recognizer.activityInfo = new ActivityInfo();
            recognizer.activityInfo.packageName = "org.example.recognizer";
            recognizer.activityInfo.name = "org.example.recognizer.Recognizer";
            // This makes a recognizer look installed; without it the app toasts and opens the
            // voice search store page.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        }
        // An SMS service for SmsManager, answering defaults; ShadowSmsManager keeps what is sent
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDelegatingProxy(ISms.class, new SmsService()));
        // Drops a message left from before, so look() reports only what this run sends.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        if (!network) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // Each prompt asset is known to the media player by its start offset in the apk
        for (String folder : new String[] {"en", "de"}) {
            for (String name : app.getAssets().list(folder)) {
                AssetFileDescriptor asset = app.getAssets().openFd(folder + "/" + name);
                // The player gets only a file descriptor and offset, not the asset name, so the
                // offset is the key.
                assetsByOffset.put(asset.getStartOffset(), folder + "/" + name);
                asset.close();
            }
        }
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            // An offset that matches no asset is recorded as prompt null.
            record("prompt " + assetsByOffset.get(offset));
            return assetsByOffset.get(offset);
        });
        // Every source gets the same length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(PROMPT_MILLIS, 0));
        // A player that gets no asset answers as a device does, and stays idle
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(DataSource.toDataSource("none")));
    }

    // What the SMS service answers beside defaults: its binder
    public static class SmsService {
        public IBinder asBinder() {
            return new Binder();
        }
    }

    void record(String event) {
        events.add(event);
        if (echo) {
            System.out.println(event);
        }
    }

    /** The SMS reader app binds BridgeBinder, sends message 0 and Android opens what it started. */
    OnlineActivity call(Bundle settings) throws Exception {
        Intent bind = new Intent(app, BridgeBinder.class);
        // The binder comes straight from onBind, with no ServiceConnection.
        IBinder binder = Robolectric.buildService(BridgeBinder.class, bind).create().get().onBind(bind);
        Message message = Message.obtain(null, 0);
        message.setData(settings);
        // Replies come on the main looper and are recorded as "caller got" and their what.
        message.replyTo = new Messenger(new Handler(Looper.getMainLooper(), reply -> {
            record("caller got " + reply.what);
            return true;
        }));
        new Messenger(binder).send(message);
        // Idling delivers the message, so the bridge has started the activity before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // setup() takes the activity through create, start and resume, as a launch does.
        session = Robolectric.buildActivity(OnlineActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        return session.get();
    }

    /**
     * A whole session: the SMS reader app starts it, the user takes the steps each time the app
     * listens, then the clock runs on until the session ends or the bound is reached.
     */
    String session(Bundle settings, String... steps) throws Exception {
        call(settings);
        Iterator<String> next = Arrays.asList(steps).iterator();
        while (run(BOUND_MILLIS)) {
            // Steps are fed until one leaves the app not listening. Only [rotate] keeps it
            // listening, so the next step follows at once. Steps left when the session ends are
            // never said.
            while (next.hasNext() && say(next.next())) {
            }
        }
        return log();
    }

    /**
     * Runs the phone's clock until the app starts listening (true), the session is closed or the
     * bound is reached (false).
     */
    boolean run(long boundMillis) throws IOException {
        // It looks before the first tick, so an app that already listens costs no clock time.
        for (long t = 0; !look(); t += STEP_MILLIS) {
            // session is null once look() has seen the activity finish.
            if (session == null || t >= boundMillis) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
        }
        return true;
    }

    /**
     * What the user does while the app listens: a phrase, [tap], [hold], [rotate] or [error N].
     * Gives true where the app still listens for the next step.
     */
    boolean say(String step) throws IOException {
        record("step " + step);
        // The app's recognizer is taken to be the latest one created.
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        if (step.equals("[tap]")) {
            session.get().findViewById(R.id.stop).performClick();
        } else if (step.equals("[hold]")) {
            session.get().findViewById(R.id.stop).performLongClick();
        } else if (step.equals("[rotate]")) {
            Configuration turned = new Configuration(app.getResources().getConfiguration());
            turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
            session.configurationChange(turned);
        } else if (step.startsWith("[error ")) {
            // Keeps only the digits: [error 7] gives 7.
            recognizer.triggerOnError(Integer.parseInt(step.replaceAll("\\D", "")));
        } else {
            Bundle results = new Bundle();
            results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(step)));
            recognizer.triggerOnResults(results);
        }
        look();
        // A rotation ends no listen, so the app still waits for a step.
        return step.equals("[rotate]");
    }

    /** Puts the other apps on the phone, then the launcher opens the info screen. */
    InfoActivity launch(String... installed) {
        for (String packageName : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(InfoActivity.class, launcher).setup().get();
    }

    String log() {
        return String.join("\n", events);
    }

    // Writes down what the app has done since the last look; true when it started listening
    boolean look() throws IOException {
        // Only the latest text is recorded, so two toasts between looks show as one.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            record("toast " + ShadowToast.getTextOfLatestToast());
        }
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            record("started " + started.getAction() + " " + started.getData());
        }
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // Compared by identity, as the shadow keeps only the last message.
        if (sent != null && sent != sms) {
            sms = sent;
            record("sms to " + sent.getDestinationAddress() + ": " + String.join("", sent.getParts()));
        }
        if (session == null) {
            return false;
        }
        OnlineActivity activity = session.get();
        Drawable shows = ((ImageView) activity.findViewById(R.id.stop)).getDrawable();
        // Compared as bitmaps against both icon assets; a drawable matching neither records
        // nothing.
        if (shows != mic && shows instanceof BitmapDrawable) {
            for (String name : new String[] {"i_micro.png", "i_micro_red.png"}) {
                if (((BitmapDrawable) shows).getBitmap().sameAs(BitmapFactory.decodeStream(app.getAssets().open(name)))) {
                    record("mic " + name);
                }
            }
        }
        mic = shows;
        boolean listens = false;
        if (activity.speechRecognizer != null) {
            Intent intent = shadowOf(activity.speechRecognizer).getLastRecognizerIntent();
            // A new intent object means a new startListening call, so one listen is never counted
            // twice.
            if (intent != null && intent != heard) {
                heard = intent;
                record("listening (" + intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE) + ")");
                // Ready-for-speech is sent as a device sends it. This can change the mic, hence
                // the look right after.
                shadowOf(activity.speechRecognizer).triggerOnReadyForSpeech(new Bundle());
                listens = true;
                look();
            }
        }
        if (activity.isFinishing()) {
            record("closed");
            // Taking the controller down and idling lets the bridge's reply be recorded after
            // closed.
            session.pause().stop().destroy();
            session = null;
            shadowOf(Looper.getMainLooper()).idle();
        }
        return listens;
    }
}
