package com.zaltedex.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * <p>ZaltedexDnd switches the phone into priority Do Not Disturb mode for the duration of a
 * session and restores the user's original DND configuration when the session ends.</p>
 *
 * <p>Requires the "Do Not Disturb access" special permission, which the user grants on the
 * settings screen opened by {@code openAccessSettings}. If access has not been granted,
 * {@code enable} rejects with code {@code NO_ACCESS}.</p>
 *
 * <p>The plugin snapshots the prior interruption filter and policy fields and persists them so
 * a restore still works after the process has been killed.</p>
 */
@CapacitorPlugin(name = "ZaltedexDnd")
public class ZaltedexDndPlugin extends Plugin {

    private static final String PREFS = "zaltedex_dnd";
    private static final String KEY_SAVED = "saved";
    private static final String KEY_FILTER = "filter";
    private static final String KEY_CATEGORIES = "categories";
    private static final String KEY_CALL_SENDERS = "callSenders";
    private static final String KEY_MESSAGE_SENDERS = "messageSenders";
    private static final String KEY_EFFECTS = "effects";

    @Override
    public void load() {
        // If a prior session was left active (process killed mid-session), restore now so
        // the user's DND configuration is returned as soon as the plugin wakes.
        restoreSaved();
    }

    /** DND is always reported as supported. */
    @PluginMethod
    public void isSupported(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("supported", true);
        call.resolve(ret);
    }

    /** Whether the user has granted Do Not Disturb access. */
    @PluginMethod
    public void hasAccess(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("granted", manager().isNotificationPolicyAccessGranted());
        call.resolve(ret);
    }

    /** Open the Do Not Disturb access settings screen so the user can grant it. */
    @PluginMethod
    public void openAccessSettings(PluginCall call) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        call.resolve();
    }

    /**
     * Enable DND: save the prior filter + policy (only if no snapshot is saved yet) and
     * switch to priority mode with a fixed priority policy.
     */
    @PluginMethod
    public void enable(PluginCall call) {
        NotificationManager manager = manager();
        // Access is checked before anything is saved, so a rejected enable never leaves a snapshot
        // behind.
        if (!manager.isNotificationPolicyAccessGranted()) {
            call.reject("Do Not Disturb access is not granted", "NO_ACCESS");
            return;
        }
        SharedPreferences prefs = prefs();
        // The snapshot is taken only when none exists, so a second enable in the same session
        // keeps the user's original settings instead of saving the session's own priority policy
        // over them.
        if (!prefs.getBoolean(KEY_SAVED, false)) {
            NotificationManager.Policy policy = manager.getNotificationPolicy();
            // commit() writes synchronously, so the snapshot is on disk before DND changes; if the
            // process dies after that, load() can still restore it.
            prefs
                .edit()
                .putBoolean(KEY_SAVED, true)
                .putInt(KEY_FILTER, manager.getCurrentInterruptionFilter())
                .putInt(KEY_CATEGORIES, policy.priorityCategories)
                .putInt(KEY_CALL_SENDERS, policy.priorityCallSenders)
                .putInt(KEY_MESSAGE_SENDERS, policy.priorityMessageSenders)
                .putInt(KEY_EFFECTS, policy.suppressedVisualEffects)
                .commit();
        }
        // Priority categories: calls, repeat callers, alarms and media (120).
        // Suppressed visual effects (API 28+): lights, peek and ambient (152).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The policy is set before the filter, so priority mode uses the session policy from
            // the moment it starts.
            manager.setNotificationPolicy(
                new NotificationManager.Policy(120, 0, 0, 152)
            );
        } else {
            manager.setNotificationPolicy(
                new NotificationManager.Policy(120, 0, 0)
            );
        }
        manager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        call.resolve();
    }

    /** Restore the prior DND filter + policy if a session had enabled it. */
    @PluginMethod
    public void restore(PluginCall call) {
        restoreSaved();
        call.resolve();
    }

    /**
     * Applies the persisted prior-state snapshot (if present) and clears it so a later restore is
     * a no-op. Without policy access the snapshot is dropped without being applied.
     */
    private void restoreSaved() {
        SharedPreferences prefs = prefs();
        // Without a saved snapshot this does nothing, so restore or load without a prior enable
        // leaves DND as it is.
        if (!prefs.getBoolean(KEY_SAVED, false)) return;
        NotificationManager manager = manager();
        // Without access nothing can be applied, but the snapshot is still cleared below, so the
        // prior settings are lost rather than retried.
        if (manager.isNotificationPolicyAccessGranted()) {
            try {
                // A missing key reads as 0, so a partly written snapshot restores an empty policy
                // rather than failing.
                int categories = prefs.getInt(KEY_CATEGORIES, 0);
                int callSenders = prefs.getInt(KEY_CALL_SENDERS, 0);
                int messageSenders = prefs.getInt(KEY_MESSAGE_SENDERS, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    manager.setNotificationPolicy(
                        new NotificationManager.Policy(categories, callSenders, messageSenders, prefs.getInt(KEY_EFFECTS, 0))
                    );
                } else {
                    manager.setNotificationPolicy(new NotificationManager.Policy(categories, callSenders, messageSenders));
                }
                // The filter is applied last, after the policy. If the saved filter is missing,
                // the fallback INTERRUPTION_FILTER_ALL turns DND off.
                manager.setInterruptionFilter(prefs.getInt(KEY_FILTER, NotificationManager.INTERRUPTION_FILTER_ALL));
            } catch (RuntimeException ignored) {
                // A failure while restoring must never crash the restore path.
            }
        }
        // Clear the snapshot so a subsequent restore is a no-op and the next enable re-snapshots.
        prefs.edit().clear().commit();
    }

    /**
     * The service is looked up on each call rather than cached, so it always uses the plugin's
     * current context.
     */
    private NotificationManager manager() {
        return (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
