// Stand-in for Capacitor's Android library, which can't be built here (see README).
package com.getcapacitor;

import android.content.Context;

/** Base of a native plugin; the bridge gives it its context and then calls load(). */
public class Plugin {
    Context context;

    public void load() {
    }

    public Context getContext() {
        return context;
    }
}
