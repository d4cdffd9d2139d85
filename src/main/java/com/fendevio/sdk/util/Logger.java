package com.fendevio.sdk.util;

import android.util.Log;

public class Logger {
    /**
     * Every message goes out under this single log tag.
     */
    private static final String TAG = "game_sdk";

    /**
     * LEVEL is a fixed constant equal to I, so msg always logs through Log.i. Changing it to
     * another constant selects a different branch.
     */
    private static final int LEVEL = 2;
    private static final int V = 0;
    private static final int D = 1;
    private static final int I = 2;
    private static final int W = 3;
    private static final int E = 4;

    public static void msg(String msg) {

        switch (LEVEL) {
            case V:
                Log.w(TAG, msg);
                break;
            case D:
                Log.d(TAG, msg);
                break;
            case I:
                Log.i(TAG, msg);
                break;
            case W:
                Log.w(TAG, msg);
                break;
            case E:
                Log.e(TAG, msg);
                break;

        }

    }


}
