package com.brimebex;

import android.app.Application;

import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

/**
 * Installs the emoji provider once per process, before any EmojiEditText is inflated.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        EmojiManager.install(new EmojiOneProvider());
    }
}
