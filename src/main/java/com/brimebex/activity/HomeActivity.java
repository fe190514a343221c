/*
 * Decides where the app starts: a non-empty stored user_id skips straight to MainActivity, and
 * otherwise buttons open the login or registration screen.
 */
package com.brimebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brimebex.MainActivity;
import com.brimebex.R;
import com.brimebex.constants.AppGlobal;

/**
 * Start screen. A stored user id goes straight to MainActivity; otherwise Log in and Register are
 * offered.
 */
public class HomeActivity extends BaseActivity {

    TextView tvLogin, tvRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringPreference returns "" for a missing key, so a fresh install or a logout, which
        // clears the preferences, reaches the button screen.
        if (!AppGlobal.getStringPreference(this, "user_id").equalsIgnoreCase("")) {
            startActivity(new Intent(HomeActivity.this, MainActivity.class));
            finish();
            // The return skips inflating the layout, because this activity is already finishing.
            return;
        }
        setContentView(R.layout.activity_home);
        init();
        setClickEvent();
    }

    private void init() {
        tvLogin = findViewById(R.id.tv_Home_Login);
        tvRegister = findViewById(R.id.tv_Home_Register);
    }

    private void setClickEvent() {
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                // This screen finishes itself, so LoginActivity's onBackPressed has to start it
                // again.
                finish();
            }
        });
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, RegisterActivity.class));
                finish();
            }
        });
    }
}
