/*
 * Signs a user in by checking the form, posting email, password, the stored push token and the
 * platform code through RestClient, and on success writing every profile field into preferences
 * before MainActivity opens in a new task. A dialog built in code asks for an email and sends a
 * password reset through doForgotPassword. Both requests show the shared progress dialog from
 * AppGlobal and hide it in every callback.
 */
package com.brimebex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brimebex.MainActivity;
import com.brimebex.R;
import com.brimebex.constants.AppGlobal;
import com.brimebex.constants.WsConstant;
import com.brimebex.model.RegisterResponse;
import com.brimebex.webservice.RestClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Log in with email and password; the profile and token are stored like after registration.
 */
public class LoginActivity extends BaseActivity {

    EditText edEmail, edPassword;
    TextView tvLogin, tvForgot, tvRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
        setClickEvent();
    }

    private void init() {
        edEmail = findViewById(R.id.ed_Login_Email);
        edPassword = findViewById(R.id.ed_Login_Password);
        tvLogin = findViewById(R.id.tv_Login_Submit);
        tvForgot = findViewById(R.id.tv_Login_Forgot);
        tvRegister = findViewById(R.id.tv_Login_Register);
    }

    private void setClickEvent() {
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed before validation; the empty check comes first, so an empty
                // field shows "enter email" rather than the format error.
                String email = edEmail.getText().toString().trim();
                if (email.equalsIgnoreCase("")) {
                    Toast.makeText(LoginActivity.this, "Please enter email", Toast.LENGTH_SHORT).show();
                } else if (!AppGlobal.checkEmail(email)) {
                    Toast.makeText(LoginActivity.this, "Please enter valid email", Toast.LENGTH_SHORT).show();
                } else if (edPassword.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(LoginActivity.this, "Please enter password", Toast.LENGTH_SHORT).show();
                } else {
                    doLogin(email, edPassword.getText().toString().trim());
                }
            }
        });
        tvForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogForgotPassword();
            }
        });
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                // Finishing removes this screen, so back from registration does not return here.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, and the start screen is opened again because HomeActivity
        // finished itself when it opened login.
        super.onBackPressed();
        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
        finish();
    }

    public void doLogin(String email, String password) {
        // With no connected network only a toast is shown and no request is made.
        if (AppGlobal.isNetwork(this)) {
            AppGlobal.showProgressDialog(this);
            // Empty when no push token has been stored; it is sent as it is, together with
            // WsConstant.ANDROID_CODE.
            String deviceToken = AppGlobal.getStringPreference(this, WsConstant.TOKEN);
            new RestClient(this).getInstance().get().loginUser(email, password, deviceToken, WsConstant.ANDROID_CODE).enqueue(new Callback<RegisterResponse>() {
                @Override
                public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                    // Hidden before any branch, so the dialog also closes when parsing the body
                    // throws.
                    AppGlobal.hideProgressDialog(LoginActivity.this);
                    try {
                        // Retrofit gives a null body for a non-2xx status or a body it could not
                        // convert; that case shows the time-out message.
                        if (response.body() != null) {
                            if (response.body().getResult()) {
                                RegisterResponse.ResultData res = response.body().getResultData();
                                // user_id is the key HomeActivity checks to skip sign-in on the
                                // next launch.
                                AppGlobal.setStringPreference(LoginActivity.this, res.getUserId(), "user_id");
                                AppGlobal.setStringPreference(LoginActivity.this, res.getUserName(), "user_name");
                                AppGlobal.setStringPreference(LoginActivity.this, res.getUserEmail(), "user_email");
                                AppGlobal.setStringPreference(LoginActivity.this, res.getUserGender(), "user_gender");
                                AppGlobal.setStringPreference(LoginActivity.this, res.getUserDob(), "user_dob");
                                AppGlobal.setStringPreference(LoginActivity.this, res.getUserAbout(), "user_about");
                                AppGlobal.setStringPreference(LoginActivity.this, res.getUserImage(), "user_image");
                                AppGlobal.setStringPreference(LoginActivity.this, res.getUserThumb(), "user_thumb");
                                // The position from the server is only a seed: MainActivity's
                                // updateLocation overwrites these keys when a device fix exists.
                                AppGlobal.setStringPreference(LoginActivity.this, res.getUserLatitude(), "user_latitude");
                                AppGlobal.setStringPreference(LoginActivity.this, res.getUserLongitude(), "user_longitude");
                                AppGlobal.setStringPreference(LoginActivity.this, res.getUserPreferedGender(), "user_prefered_gender");
                                AppGlobal.setStringPreference(LoginActivity.this, res.getUserPreferedMaxDistance(), "user_prefered_max_distance");
                                AppGlobal.setStringPreference(LoginActivity.this, res.getUserPreferedMinAge(), "user_prefered_min_age");
                                AppGlobal.setStringPreference(LoginActivity.this, res.getUserPreferedMaxAge(), "user_prefered_max_age");
                                AppGlobal.setStringPreference(LoginActivity.this, res.getUserPreferedLocation(), "user_prefered_location");
                                AppGlobal.setStringPreference(LoginActivity.this, res.getUserAuth(), "user_token");
                                AppGlobal.setStringPreference(LoginActivity.this, res.getUserType(), "user_type");
                                AppGlobal.setStringPreference(LoginActivity.this, res.getUserIsactive(), "user_isactive");
                                AppGlobal.setStringPreference(LoginActivity.this, res.getUserDeviceToken(), "user_device_token");
                                AppGlobal.setStringPreference(LoginActivity.this, res.getUserDeviceType(), "user_device_type");

                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                // NEW_TASK with CLEAR_TASK empties the back stack, so back from
                                // MainActivity cannot return to the login form.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                // When getResult is false, the server's own message is shown and
                                // the form stays filled.
                                Toast.makeText(LoginActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any exception while reading the body is only printed and the user stays
                        // on this screen.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<RegisterResponse> call, Throwable t) {
                    // Transport failures show the same time-out message as a null body.
                    AppGlobal.hideProgressDialog(LoginActivity.this);
                    Toast.makeText(LoginActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for the account's email, then for a reset through Api.forgotPassword.
     */
    private void dialogForgotPassword() {
        final EditText edForgotEmail = new EditText(this);
        edForgotEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        edForgotEmail.setHint("Email");
        // The dialog field is prefilled with the login email, so the user rarely has to type it
        // again.
        edForgotEmail.setText(edEmail.getText().toString().trim());
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Forgot password");
        alertDialog.setView(edForgotEmail);
        alertDialog.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String email = edForgotEmail.getText().toString().trim();
                // The check runs after the positive button has already closed the dialog, so an
                // invalid email shows a toast and the dialog must be opened again.
                if (!AppGlobal.checkEmail(email)) {
                    Toast.makeText(LoginActivity.this, "Please enter valid email", Toast.LENGTH_SHORT).show();
                } else {
                    doForgotPassword(email);
                }
            }
        });
        // A null listener means Cancel only dismisses the dialog.
        alertDialog.setNegativeButton("Cancel", null);
        alertDialog.create().show();
    }

    public void doForgotPassword(String email) {
        if (AppGlobal.isNetwork(this)) {
            AppGlobal.showProgressDialog(this);
            new RestClient(this).getInstance().get().forgotPassword(email).enqueue(new Callback<RegisterResponse>() {
                @Override
                public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                    AppGlobal.hideProgressDialog(LoginActivity.this);
                    if (response.body() != null) {
                        // The server message is shown whether or not the reset succeeded;
                        // getResult is not read here.
                        Toast.makeText(LoginActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<RegisterResponse> call, Throwable t) {
                    AppGlobal.hideProgressDialog(LoginActivity.this);
                    Toast.makeText(LoginActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }
}
