package com.brimebex.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Common parent of the signed-in screens opened on top of MainActivity.
 */
public class BaseSecondActivity extends AppCompatActivity {
}
