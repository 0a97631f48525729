/*
 * Stand-in for the Egret native runtime, an engine not rebuilt here: it keeps what it is handed,
 * shows the loading view, logs what it is told, and plays the game script in callRuntimeInterface.
 */
package org.egret.egretframeworknative.engine;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.HashMap;

public class EgretGameEngine {
    private static final String TAG = "EgretGameEngine";

    /** The engine made last: how a run reaches the running engine. */
    public static EgretGameEngine last;

    public HashMap<String, Object> options;
    private View loadingView;
    private FrameLayout view;
    private final HashMap<String, Object> runtimeInterfaces = new HashMap<String, Object>();

    public EgretGameEngine() {
        last = this;
    }

    public void game_engine_set_options(HashMap<String, Object> options) {
        this.options = options;
    }

    public void game_engine_set_loading_view(View loadingView) {
        this.loadingView = loadingView;
    }

    public void setRuntimeInterface(String name, Object runtimeInterface) {
        runtimeInterfaces.put(name, runtimeInterface);
    }

    public void game_engine_init(Context context) {
        Log.i(TAG, "init " + options);
        view = new FrameLayout(context);
        if (loadingView != null) {
            view.addView(loadingView);
        }
    }

    public View game_engine_get_view() {
        return view;
    }

    public void game_engine_onPause() {
        Log.i(TAG, "onPause");
    }

    public void game_engine_onResume() {
        Log.i(TAG, "onResume");
    }

    public void game_engine_onStop() {
        Log.i(TAG, "onStop");
    }

    public void callEgretInterface(String name, String value) {
        Log.i(TAG, "callEgretInterface " + name + " " + value);
    }

    /** The game's script calls into Java; the interface type is private to bb_android. */
    public void callRuntimeInterface(String name, String value) throws Exception {
        Object runtimeInterface = runtimeInterfaces.get(name);
        Method callback = runtimeInterface.getClass().getMethod("callback", String.class);
        callback.setAccessible(true);
        callback.invoke(runtimeInterface, value);
    }
}
