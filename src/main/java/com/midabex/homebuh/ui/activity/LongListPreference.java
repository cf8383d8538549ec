package com.midabex.homebuh.ui.activity;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list setting stored as a long: "backupMode" (0 local folder, 1 Dropbox, 2 Google Drive), which the
 * backup code (BackupDataWorker, BackupDataService, the provider's upgrade backup) reads with getLong.
 */
@SuppressWarnings("deprecation")
public class LongListPreference extends ListPreference {

    public LongListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        if (!shouldPersist() || !getSharedPreferences().contains(getKey())) {
            return defaultReturnValue;
        }
        return String.valueOf(getPersistedLong(0));
    }

    @Override
    protected boolean persistString(String value) {
        return persistLong(Long.parseLong(value));
    }
}
