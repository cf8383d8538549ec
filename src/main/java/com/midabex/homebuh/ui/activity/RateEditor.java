package com.midabex.homebuh.ui.activity;

public class RateEditor extends BaseActivity {
}
