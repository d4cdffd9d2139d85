/*
 * A lazily created singleton that sets up the com.tencent.stat statistics SDK for the whole
 * application. It uses instant sending, sets the app key, starts the service, registers activity
 * lifecycle callbacks and turns on Java crash reporting. init uses only the Activity's
 * Application.
 */
package com.fendevio.sdk.alianalytics;

import android.app.Activity;

import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatCrashReporter;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;

public class BtBoxMtaAnalytics
{

    private static BtBoxMtaAnalytics instance;

    /**
     * Synchronized, so threads calling this at the same moment get a single instance.
     */
    public static synchronized BtBoxMtaAnalytics getInstance() {
        if (instance == null) {
            instance = new BtBoxMtaAnalytics();
        }
        return instance;
    }

    public void init(Activity activity) {
        try {
            StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT);
            StatConfig.setAppKey(activity.getApplication(),"YOUR_MTA_APP_KEY");
            StatService.startStatService(activity.getApplication(),StatConfig.getAppKey(activity),"3.4.7");
        } catch (MtaSDkException e) {
            e.printStackTrace();
        }
        // This and the crash setup below run even when startStatService throws, because the catch
        // only prints the trace.
        StatService.setContext(activity.getApplication());
        StatService.registerActivityLifecycleCallbacks(activity.getApplication());
        StatCrashReporter statCrashReporter=StatCrashReporter.getStatCrashReporter(activity.getApplication());
        statCrashReporter.setEnableInstantReporting(true);
        statCrashReporter.setJavaCrashHandlerStatus(true);
    }


}
