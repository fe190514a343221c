package com.brimebex.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Common parent of the signed-out screens.
 */
public class BaseActivity extends AppCompatActivity {
}
