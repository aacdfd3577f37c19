// Stand-in for Capacitor's Android library, which can't be built here (see README).
package com.getcapacitor;

/** One call from the web layer; keeps what it was resolved or rejected with. */
public class PluginCall {
    private JSObject resolved;
    private String errorMessage;
    private String errorCode;

    public void resolve() {
        // Resolves with an empty object, reading "{}". Capacitor's resolve() sends no data.
        resolve(new JSObject());
    }

    public void resolve(JSObject data) {
        resolved = data;
    }

    public void reject(String message, String code) {
        errorMessage = message;
        errorCode = code;
    }

    /** The data the call was resolved with, or null. */
    public JSObject getResolved() {
        return resolved;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
