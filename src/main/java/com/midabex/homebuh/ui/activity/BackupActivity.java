package com.midabex.homebuh.ui.activity;

import android.os.Bundle;

import com.midabex.homebuh.HomeBuhContract;

/**
 * The backup list on its own screen (the PIN lock leaves it out, so a backup or restore that
 * leaves the app for a moment is not interrupted by the lock screen).
 */
public class BackupActivity extends BaseListActivity {

    @Override
    public void initAfterLogin(Bundle savedInstanceState) {
        getIntent().setData(HomeBuhContract.backupListUri);
        super.initAfterLogin(savedInstanceState);
    }
}
