package com.zaltedex.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/**
 * Hosts the Capacitor web bridge and registers the ZaltedexDnd native plugin.
 * Custom plugins are registered before super.onCreate(), where BridgeActivity builds the Bridge.
 */
public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If this moved below super.onCreate(), the bridge would already be built without
        // ZaltedexDnd.
        registerPlugin(ZaltedexDndPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
