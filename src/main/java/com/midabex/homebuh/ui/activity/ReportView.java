package com.midabex.homebuh.ui.activity;

public class ReportView extends BaseActivity {
}
