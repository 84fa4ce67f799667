/*
 * Wraps a native pointer so Java can call back into native code: InvokeMe hands GameApp a Runnable
 * that later passes the stored pointer and the Bundle to native Invoke.
 */
package org.cocos2dx.cpp.baselib;

import android.os.Bundle;

import org.cocos2dx.cpp.GameApp;

public class JNICallback {
    public JNICallback (long _native_pointer) {
        native_pointer = _native_pointer;
    }

    public void InvokeMe(final Bundle params) {

        GameApp.instance().storeCallback(new Runnable() {
            public void run() {
                JNICallback.Invoke(native_pointer, params);
            }
        });
    }

    public static  native void Invoke(long native_pointer, Bundle params);

    private long native_pointer;
}
