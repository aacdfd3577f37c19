package com.zaltedex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, the Android host here, from its launch intent, and calls
 * ZaltedexDnd as the web layer would: -Dstate sets the phone's starting Do Not Disturb state
 * (filter, categories, call senders, message senders, effects) and -Dcalls names the calls.
 * "grant" gives Do Not Disturb access and "restart" starts the app anew, as after a killed process.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Default "1,8,2,2,0" is filter 1 with policy 8, 2, 2, 0, the same start the plugin test
        // uses.
        setState(System.getProperty("state", "1,8,2,2,0"));
        BridgeActivity app = launch();
        // Names run in order. "grant" and "restart" are handled here and never reach the plugin.
        for (String name : System.getProperty("calls", "isSupported").split(",")) {
            String line = name;
            if (name.equals("grant")) {
                setAccess(true);
            } else if (name.equals("restart")) {
                // A new activity brings a new plugin instance, but the application's notification
                // manager and its state carry over, as on a phone.
                app = launch();
            } else {
                PluginCall call = app.callPlugin("ZaltedexDnd", name);
                // A call counts as rejected only when it carries an error code.
                line += call.getErrorCode() == null
                    ? ": resolved " + call.getResolved()
                    : ": rejected " + call.getErrorCode() + " " + call.getErrorMessage();
            }
            // The state is printed after every step, including grant and restart.
            System.out.println(line + "; " + state());
        }
    }

    static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Gives or withdraws Do Not Disturb access, as the user does on the settings screen. */
    static void setAccess(boolean granted) {
        shadowOf(manager()).setNotificationPolicyAccessGranted(granted);
    }

    /** Sets filter and policy from "filter,categories,callSenders,messageSenders,effects"; access stays off. */
    static void setState(String state) {
        String[] v = state.split(",");
        // Android lets only an app with access set the policy or filter, so access is granted
        // around the writes and withdrawn after.
        setAccess(true);
        manager().setNotificationPolicy(new NotificationManager.Policy(
            Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3]), Integer.parseInt(v[4])));
        manager().setInterruptionFilter(Integer.parseInt(v[0]));
        setAccess(false);
    }

    /** The phone's filter and policy, as "filter F, policy C, S, M, E". */
    static String state() {
        NotificationManager.Policy p = manager().getNotificationPolicy();
        return "filter " + manager().getCurrentInterruptionFilter() + ", policy " + p.priorityCategories + ", "
            + p.priorityCallSenders + ", " + p.priorityMessageSenders + ", " + p.suppressedVisualEffects;
    }

    /** Starts the activity that the app's launch intent names. */
    static BridgeActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest names no launcher activity, and then the next line throws
        // NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            Class<? extends BridgeActivity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(BridgeActivity.class);
            // setup() runs onCreate, so the bridge builds its plugins and calls their load()
            // before this returns.
            return Robolectric.buildActivity(activity, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
