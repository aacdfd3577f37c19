// Stand-in for Capacitor's Android library, which can't be built here (see README).
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the bridge in onCreate from the plugins registered until then, and passes the web
 * layer's calls to them.
 */
public class BridgeActivity extends Activity {
    private final List<Class<? extends Plugin>> registered = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();

    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        registered.add(pluginClass);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Class<? extends Plugin> pluginClass : registered) {
            try {
                Plugin plugin = pluginClass.getConstructor().newInstance();
                plugin.context = this;
                plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
                plugin.load();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Calls a plugin method as the web layer does; an unknown plugin or method rejects the call. */
    public PluginCall callPlugin(String pluginName, String methodName) {
        PluginCall call = new PluginCall();
        Plugin plugin = plugins.get(pluginName);
        for (Method method : plugin == null ? new Method[0] : plugin.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(PluginMethod.class)) {
                try {
                    // Runs at once on the calling thread, so the call is settled on return.
                    // Capacitor posts plugin calls to its own plugin thread.
                    method.invoke(plugin, call);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return call;
            }
        }
        call.reject("No method " + methodName + " in plugin " + pluginName, "UNIMPLEMENTED");
        return call;
    }
}
