package com.midabex.homebuh.ui.activity;

public class BackupActivity extends BaseActivity {
}
