package com.fendevio.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The anti-addiction service started with the SDK. The real-name checks run in the login flow
 * (RealNameDialog, IdentifyDialog); this service only keeps running.
 */
public class AntiAddictionService extends Service {

    public static void startAntiAddictionService(Context context) {
        context.startService(new Intent(context, AntiAddictionService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it, possibly with a null intent, which is
        // never read here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only; binding is not supported.
        return null;
    }
}
