// Stand-in for com.yandex.metrica.YandexMetrica, the entry point of the Yandex AppMetrica analytics
// SDK (com.yandex.android:mobmetricalib, not served by Maven Central). It sends nothing anywhere:
// reports made after activate() are written to logcat, reports before it are dropped.
package com.yandex.metrica;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class YandexMetrica {
    private static final String TAG = "YandexMetrica";

    private static volatile YandexMetricaConfig config;

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig metricaConfig) {
        config = metricaConfig;
    }

    public static void enableActivityAutoTracking(Application application) {
        log("activity auto tracking for " + application.getPackageName());
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        log("event " + eventName + " " + attributes);
    }

    public static void reportAppOpen(Activity activity) {
        log("app open " + activity.getClass().getName());
    }

    public static void reportRevenue(Revenue revenue) {
        log("revenue " + revenue.priceMicros + " " + revenue.currency + " " + revenue.productID);
    }

    private static void log(String message) {
        YandexMetricaConfig active = config;
        if (active != null && active.logs) {
            Log.d(TAG, message);
        }
    }
}
