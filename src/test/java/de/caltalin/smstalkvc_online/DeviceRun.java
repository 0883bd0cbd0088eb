package de.caltalin.smstalkvc_online;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app on Robolectric as a phone runs it, from the system properties that the
 * README lists. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRun {
    @Test
    public void run() throws Exception {
        // Both default to on: only the exact value false turns voice search or the network off.
        HostPhone phone = new HostPhone(!"false".equals(System.getProperty("voicesearch")),
                !"false".equals(System.getProperty("network")));
        phone.echo = true;
        // The info screen prints its buttons, takes at most one tap, reports the launcher entry
        // and stops here.
        if ("info".equals(System.getProperty("screen"))) {
            String installed = System.getProperty("installed", "");
            // An empty list must give no packages, as splitting an empty string gives one empty
            // name.
            InfoActivity info = phone.launch(installed.isEmpty() ? new String[0] : installed.split(","));
            for (String name : new String[] {"b_sms", "b_smsdemo", "b_hideme"}) {
                Button button = info.findViewById(info.getResources().getIdentifier(name, "id", info.getPackageName()));
                System.out.println(name + ": " + button.getText() + (button.isEnabled() ? "" : " (disabled)"));
            }
            if (System.getProperty("click") != null) {
                phone.record("step [tap] " + System.getProperty("click"));
                info.findViewById(info.getResources().getIdentifier(System.getProperty("click"), "id", info.getPackageName())).performClick();
            }
            phone.look();
            int state = info.getPackageManager().getComponentEnabledSetting(new ComponentName(info, InfoActivity.class));
            System.out.println("launcher entry " + (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? "disabled" : "enabled"));
            return;
        }
        // The SMS reader app's settings; vc_speak is never given: the caller is the unpaid one
        Bundle settings = new Bundle();
        for (String key : new String[] {"phonenumber", "vc_lang", "vc_activeSecs", "vc_reply1", "vc_reply2", "vc_reply3"}) {
            if (System.getProperty(key) != null) {
                settings.putString(key, System.getProperty(key));
            }
        }
        for (String key : new String[] {"vc_ask", "vc_intro"}) {
            if (System.getProperty(key) != null) {
                settings.putBoolean(key, Boolean.parseBoolean(System.getProperty(key)));
            }
        }
        if (System.getProperty("savedvol") != null) {
            // savedvol must be an integer, or parseInt throws before any session starts.
            settings.putInt("savedvol", Integer.parseInt(System.getProperty("savedvol")));
        }
        String say = System.getProperty("say", "");
        // Steps are split on |, so a phrase may hold spaces and commas; an empty say gives no
        // steps.
        phone.session(settings, say.isEmpty() ? new String[0] : say.split("\\|"));
    }
}
