/*
 * Builds a context carrying the app-wide locale and font scale held in static HBApp fields.
 * wrapWithLocale edits the resources' configuration, derives a new context from it on API 17 and
 * up, and always returns the result inside a LocaleContextWrapper.
 */
package com.midabex.homebuh;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {
    public LocaleContextWrapper(Context context) {
        super(context);
    }
    public static LocaleContextWrapper wrapWithLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Below API 17 createConfigurationContext is unavailable, so the context is wrapped
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (HBApp.currentLocale != null) {
                config.setLocale(HBApp.currentLocale);
                // Setting the JVM default keeps Locale-dependent formatting in line with the
                // chosen locale.
                Locale.setDefault(HBApp.currentLocale);
                // From API 24 resources resolve against a locale list, so the list is set as well
                // as the single locale.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleList locales = new LocaleList(HBApp.currentLocale);
                    LocaleList.setDefault(locales);
                    config.setLocales(locales);
                }
            }
            // -1 means no override; any other value replaces the system font scale.
            if (HBApp.fontScale != -1)
                config.fontScale = HBApp.fontScale;
            context = context.createConfigurationContext(config);
        }
        return new LocaleContextWrapper(context);
    }
}
