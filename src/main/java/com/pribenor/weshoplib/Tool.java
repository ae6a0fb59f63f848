package com.pribenor.weshoplib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The application context and the main thread, for code that has neither at hand.
 */
public class Tool {
    @SuppressLint("StaticFieldLeak")
    public static Context context;

    public static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static final Thread mThread = Looper.getMainLooper().getThread();

    public static Context getContext() {
        return context;
    }

    public static void init(Context context) {
        Tool.context = context;
    }
}
