/*
 * Checks the ZaltedexDnd plugin through the activity that the app's launch intent starts, using
 * StartApp to set and read the phone's Do Not Disturb state. Each test starts from the same filter
 * and policy with access withdrawn, sends calls the way the web layer does, and compares the
 * resulting state string.
 */
package com.zaltedex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.PluginCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZaltedexDndPluginTest {
    private static final String START = "filter 1, policy 8, 2, 2, 0";
    /** The starting policy under INTERRUPTION_FILTER_NONE, which no restore here gives. */
    private static final String START_SILENCED = "filter 3, policy 8, 2, 2, 0";
    /**
     * The state a successful enable leaves, as the enable test shows.
     */
    private static final String SESSION = "filter 2, policy 120, 0, 0, 152";
    private BridgeActivity app;

    @Before
    public void startApp() {
        // setState ends with access withdrawn, so every test starts without Do Not Disturb access
        // unless it grants it.
        StartApp.setState("1,8,2,2,0");
        // Launching runs onCreate, which loads the plugin before any call is made.
        app = StartApp.launch();
    }

    /**
     * Returns the resolved JSON text, or only the error code on rejection; the message is dropped.
     */
    private String call(String method) {
        PluginCall call = app.callPlugin("ZaltedexDnd", method);
        return call.getErrorCode() == null ? String.valueOf(call.getResolved()) : call.getErrorCode();
    }

    @Test
    public void launchIntentStartsMainActivityWithThePluginRegistered() {
        assertTrue(app instanceof MainActivity);
        assertEquals("{\"supported\":true}", call("isSupported"));
    }

    @Test
    public void hasAccessFollowsTheGrant() {
        assertEquals("{\"granted\":false}", call("hasAccess"));
        StartApp.setAccess(true);
        assertEquals("{\"granted\":true}", call("hasAccess"));
    }

    @Test
    public void openAccessSettingsStartsTheAccessScreen() {
        assertEquals("{}", call("openAccessSettings"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void enableNeedsAccessThenSetsThePriorityPolicy() {
        assertEquals("NO_ACCESS", call("enable"));
        assertEquals(START, StartApp.state());
        StartApp.setAccess(true);
        StartApp.manager().setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        // With no earlier enable there is nothing to restore, so the silenced filter stays.
        call("restore");
        assertEquals(START_SILENCED, StartApp.state());
        assertEquals("{}", call("enable"));
        assertEquals(SESSION, StartApp.state());
    }

    @Test
    public void restoreGivesBackTheFirstSnapshotOnce() {
        StartApp.setAccess(true);
        call("enable");
        // The second enable must not replace the snapshot, so restore still gives back START
        // rather than SESSION.
        call("enable");
        assertEquals("{}", call("restore"));
        assertEquals(START, StartApp.state());
        StartApp.manager().setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        call("restore");
        assertEquals(START_SILENCED, StartApp.state());
    }

    @Test
    public void restartAfterEnableRestoresOnLoad() {
        StartApp.setAccess(true);
        call("enable");
        // The new activity's plugin load restores the phone state; the activity itself is not
        // kept.
        StartApp.launch();
        assertEquals(START, StartApp.state());
    }

    @Test
    public void restoreWithoutAccessDropsTheSnapshot() {
        StartApp.setAccess(true);
        call("enable");
        StartApp.setAccess(false);
        call("restore");
        StartApp.setAccess(true);
        // The failed restore dropped the snapshot, so this one leaves SESSION in place.
        call("restore");
        assertEquals(SESSION, StartApp.state());
    }
}
