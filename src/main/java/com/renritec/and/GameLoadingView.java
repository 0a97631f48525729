package com.renritec.and;

import android.content.Context;
import android.widget.FrameLayout;

/** The view the engine shows while the game loads. */
public class GameLoadingView extends FrameLayout {

    public GameLoadingView(Context context) {
        super(context);
        inflate(context, R.layout.loading_view, this);
    }
}
