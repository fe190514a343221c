/*
 * Lets the user view and edit match preferences (distance limit, age range, wanted genders and
 * distance unit), and also delete the account or log out. init loads string preferences into
 * fields, labels and sliders. The sliders and the looking-for dialog then change only those
 * fields, and the save button sends them through doUpdateSettings, which writes the server's
 * returned values back to preferences and closes the screen. The distance unit works differently:
 * the unit dialog writes its preference at once, and changeDistance reads it every time it redraws
 * the distance label. Both network calls show a progress dialog while waiting, and they log out
 * when the server answers with response code 3.
 */
package com.brimebex.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.brimebex.R;
import com.brimebex.constants.AppGlobal;
import com.brimebex.model.SettingsResponse;
import com.brimebex.webservice.RestClientToken;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends BaseSecondActivity {

    TextView tvDeleteAccount, tvKM, tvAge, tvLookingFor, tvLocation;
    LinearLayout lvLooking, lvLocation, lvLogout;
    ImageView imBack, imSave;
    CrystalSeekbar seekDistance;
    CrystalRangeSeekbar seekAge;
    /**
     * Values that doUpdateSettings sends. kms holds the distance as text on the slider's scale,
     * minAge and maxAge hold the age range, and stLooking holds a comma-separated gender list.
     * stlocation holds the stored preferred location, which nothing on this screen changes.
     */
    String kms, stLooking, stlocation,minAge, maxAge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // init must run before setClickEvent, because the listeners are attached to views that
        // init looks up; in the other order the click fields would still be null.
        init();
        setClickEvent();
    }

    private void init() {
        tvDeleteAccount = findViewById(R.id.tv_Settings_DeleteAccount);
        tvKM = findViewById(R.id.tv_Settings_KiloMeter);
        // Parsing and then concatenating turns the stored text into a plain integer string, so
        // "050" becomes "50". A stored value that isn't an integer, such as an empty string or
        // "12.5", throws NumberFormatException and onCreate fails.
        kms = "" + Integer.parseInt(AppGlobal.getStringPreference(SettingsActivity.this, "user_prefered_max_distance"));
        seekDistance = findViewById(R.id.seekBar_MaxDistance);
        // A user_type of "1" (compared ignoring case) gets a slider scale up to 1000; any other
        // value gets a scale up to 100. In both cases the thumb starts at the stored distance.
        if (!AppGlobal.getStringPreference(SettingsActivity.this, "user_type").equalsIgnoreCase("1")) {
            seekDistance.setMinStartValue(Integer.parseInt(AppGlobal.getStringPreference(SettingsActivity.this, "user_prefered_max_distance")))
                    .setMaxValue(100)
                    .apply();
        } else {
            seekDistance.setMinStartValue(Integer.parseInt(AppGlobal.getStringPreference(SettingsActivity.this, "user_prefered_max_distance")))
                    .setMaxValue(1000)
                    .apply();
        }

        // Each move reports the new value. kms becomes its text form and the label is redrawn, but
        // nothing is saved until the save button succeeds.
        seekDistance.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void valueChanged(Number value) {
                kms = "" + value;
                changeDistance();
            }
        });

        tvAge = findViewById(R.id.tv_Settings_Age);
        // The label shows the stored range as "min-max", so 18 and 35 give "18-35".
        tvAge.setText(AppGlobal.getStringPreference(SettingsActivity.this, "user_prefered_min_age") + "-" + AppGlobal.getStringPreference(SettingsActivity.this, "user_prefered_max_age"));
        minAge = AppGlobal.getStringPreference(SettingsActivity.this, "user_prefered_min_age");
        maxAge = AppGlobal.getStringPreference(SettingsActivity.this, "user_prefered_max_age");
        seekAge = findViewById(R.id.seekBar_Age);
        // Both stored ages must parse as integers, or this line throws before the screen is shown.
        seekAge.setMinStartValue(Integer.parseInt(AppGlobal.getStringPreference(SettingsActivity.this, "user_prefered_min_age"))).setMaxStartValue(Integer.parseInt(AppGlobal.getStringPreference(SettingsActivity.this, "user_prefered_max_age"))).apply();
        // Keeps minAge, maxAge and the label in step with the thumbs; the age preferences stay as
        // they were until a successful save.
        seekAge.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                tvAge.setText(minValue + "-" + maxValue);
                minAge = "" + minValue;
                maxAge = "" + maxValue;
            }
        });
        tvLookingFor = findViewById(R.id.tv_Settings_LookingFor);
        tvLookingFor.setText(AppGlobal.getStringPreference(SettingsActivity.this, "user_prefered_gender"));
        stLooking = AppGlobal.getStringPreference(SettingsActivity.this, "user_prefered_gender");
        tvLocation = findViewById(R.id.tv_Settings_Locality);
        // This label shows the distance unit name stored under "distance", not the preferred
        // location; the unit dialog refreshes it after each choice.
        tvLocation.setText(AppGlobal.getStringPreference(SettingsActivity.this, "distance"));
        stlocation = AppGlobal.getStringPreference(SettingsActivity.this, "user_prefered_location");
        lvLooking = findViewById(R.id.linear_Settings_LookingFor);
        lvLocation = findViewById(R.id.linear_Settings_Location);
        lvLogout = findViewById(R.id.linear_Settings_Logout);
        imBack = findViewById(R.id.image_Settings_Back);
        imSave = findViewById(R.id.image_Settings_Save);

        // Runs last because it needs tvKM and seekDistance in place; it draws the first distance
        // label in the stored unit.
        changeDistance();
    }

    /**
     * Shows kms in the unit stored under "distance". Only "Miles" (ignoring case) goes through the
     * conversion call; the thumb stays on the slider's kilometre scale. Any other unit shows kms
     * unchanged with the unit name appended. In that branch kms must parse as an integer.
     */
    private void changeDistance() {
        if (AppGlobal.getStringPreference(SettingsActivity.this, "distance").equalsIgnoreCase("Miles")) {
            tvKM.setText(AppGlobal.getCurrentVolumeFromServer(SettingsActivity.this, (Float.parseFloat(kms))) + " " + AppGlobal.getStringPreference(SettingsActivity.this, "distance"));
            seekDistance.setPosition(Float.parseFloat(kms));
        } else {
            tvKM.setText(kms + " " + AppGlobal.getStringPreference(SettingsActivity.this, "distance"));
            seekDistance.setPosition(Integer.parseInt(kms));
        }
    }

    private void setClickEvent() {

        // A single tap starts deletion; no confirmation step comes before the request.
        tvDeleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUserDelete();
            }
        });

        lvLooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogLookingSomeone();
            }
        });

        lvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogDistance();
            }
        });

        lvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppGlobal.logoutApp(SettingsActivity.this);
            }
        });

        // Only this button sends the edited fields. Leaving by back keeps the server and the age,
        // distance and gender preferences unchanged, though a unit picked in the dialog is already
        // stored.
        imSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUpdateSettings();
            }
        });

        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void openDialogDistance() {
        final Dialog dialog = new Dialog(SettingsActivity.this);
        // requestFeature has to come before setContentView below, because Android throws once
        // content has been added to the window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        View vi = getLayoutInflater().inflate(R.layout.dialog_distance, null, false);
        dialog.setContentView(vi);
        // Copies the window's current attributes, then overrides them to full width, wrapped
        // height and centred, which replaces the full-screen size set just above.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(lp);

        // This local tvKM shadows the field: it is the dialog's kilometre option, not the distance
        // label.
        TextView tvKM = dialog.findViewById(R.id.tv_DialogDistance_KM);
        tvKM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores "Kms" under the key "distance" right away (value first, key second, as in
                // the save handler). changeDistance then redraws the label from kms, which is
                // already in slider units and needs no conversion.
                AppGlobal.setStringPreference(SettingsActivity.this, "Kms", "distance");
                changeDistance();
                tvLocation.setText(AppGlobal.getStringPreference(SettingsActivity.this, "distance"));
                dialog.dismiss();
            }
        });
        TextView tvMiles = dialog.findViewById(R.id.tv_DialogDistance_Miles);
        tvMiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores "Miles" the same way; kms is left as it is, and only the text that
                // changeDistance shows goes through the conversion call.
                AppGlobal.setStringPreference(SettingsActivity.this, "Miles", "distance");
                changeDistance();
                tvLocation.setText(AppGlobal.getStringPreference(SettingsActivity.this, "distance"));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void doUserDelete() {

        // When offline, only a toast is shown and no request is made.
        if (AppGlobal.isNetwork(this)) {
            AppGlobal.showProgressDialog(this);
            String userId = AppGlobal.getStringPreference(this, "user_id");
            // The request is queued, so this method returns at once and the result arrives later
            // in one of the two callbacks.
            Call<SettingsResponse> call = new RestClientToken(this).getInstance().get().userDelete(userId);
            call.enqueue(new Callback<SettingsResponse>() {
                @Override
                public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
                    AppGlobal.hideProgressDialog(SettingsActivity.this);
                    try {
                        // Retrofit gives a null body for a non-2xx HTTP status, and that case
                        // shows the time-out message.
                        if (response.body() != null) {
                            if (response.body().getResult()) {
                                Toast.makeText(SettingsActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                                AppGlobal.logoutApp(SettingsActivity.this);
                            } else {
                                // A result of false with code 3 logs out with no toast; any other
                                // failure shows the server's message and the user stays on the
                                // screen.
                                if (response.body().getResponseCode() == 3) {
                                    AppGlobal.logoutApp(SettingsActivity.this);
                                } else {
                                    Toast.makeText(SettingsActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(SettingsActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception ex) {
                        // Errors while handling the response are only printed; the progress dialog
                        // has already been hidden, so the screen is not left blocked.
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<SettingsResponse> call, Throwable t) {
                    try {
                        // The hide call sits inside the try so that an error while dismissing is
                        // caught along with the toast.
                        AppGlobal.hideProgressDialog(SettingsActivity.this);
                        Toast.makeText(SettingsActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void doUpdateSettings() {

        if (AppGlobal.isNetwork(this)) {
            AppGlobal.showProgressDialog(this);
            String userId = AppGlobal.getStringPreference(this, "user_id");
            // kms, minAge, maxAge, stLooking and stlocation start from preferences. stLooking is
            // then changed by the looking-for dialog's OK or Clear buttons.
            Call<SettingsResponse> call = new RestClientToken(this).getInstance().get().updateSettings(userId, stLooking,kms, minAge, maxAge, stlocation);
            call.enqueue(new Callback<SettingsResponse>() {
                @Override
                public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
                    AppGlobal.hideProgressDialog(SettingsActivity.this);
                    try {
                        if (response.body() != null) {
                            if (response.body().getResult()) {
                                Toast.makeText(SettingsActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                                // On success the returned values replace the stored ones,
                                // including user_id, and init reads them the next time this screen
                                // opens. The distance unit is not part of this response and keeps
                                // the value set in the dialog.
                                SettingsResponse.ResultData res = response.body().getResultData();
                                AppGlobal.setStringPreference(SettingsActivity.this, res.getUserId(), "user_id");
                                AppGlobal.setStringPreference(SettingsActivity.this, res.getUserPreferedGender(), "user_prefered_gender");
                                AppGlobal.setStringPreference(SettingsActivity.this, res.getUserPreferedMaxDistance(), "user_prefered_max_distance");
                                AppGlobal.setStringPreference(SettingsActivity.this, res.getUserPreferedMinAge(), "user_prefered_min_age");
                                AppGlobal.setStringPreference(SettingsActivity.this, res.getUserPreferedMaxAge(), "user_prefered_max_age");
                                AppGlobal.setStringPreference(SettingsActivity.this, res.getUserPreferedLocation(), "user_prefered_location");
                                // The screen closes only on success; after any error it stays open
                                // so the user can save again.
                                finish();
                            } else {
                                if (response.body().getResponseCode() == 3) {
                                    AppGlobal.logoutApp(SettingsActivity.this);
                                } else {
                                    Toast.makeText(SettingsActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(SettingsActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<SettingsResponse> call, Throwable t) {
                    try {
                        AppGlobal.hideProgressDialog(SettingsActivity.this);
                        Toast.makeText(SettingsActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * LOOKING FOR DIALOG OPEN
     **/

    private void openDialogLookingSomeone() {

        // A new dialog is inflated on each open, so the checkbox states from a previous opening
        // are not kept, while tvLookingFor and stLooking still hold the last choice.
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        View vi = getLayoutInflater().inflate(R.layout.dialog_looking_someone, null, false);
        dialog.setContentView(vi);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(lp);

        CheckBox chkMale = dialog.findViewById(R.id.checkbox_DialogLooking_Male);
        CheckBox chkFeMale = dialog.findViewById(R.id.checkbox_DialogLooking_FeMale);
        CheckBox chkBisexual = dialog.findViewById(R.id.checkbox_DialogLooking_BiSexual);
        CheckBox chkTransgender = dialog.findViewById(R.id.checkbox_DialogLooking_Transgender);
        CheckBox chkNonBinary = dialog.findViewById(R.id.checkbox_DialogLooking_NonBinary);
        CheckBox chkPangender = dialog.findViewById(R.id.checkbox_DialogLooking_Pangender);
        CheckBox chkBigender = dialog.findViewById(R.id.checkbox_DialogLooking_bigender);
        CheckBox chkQueer = dialog.findViewById(R.id.checkbox_DialogLooking_queer);
        CheckBox chkInterSex = dialog.findViewById(R.id.checkbox_DialogLooking_Intersex);
        CheckBox chkOther = dialog.findViewById(R.id.checkbox_DialogLooking_Other);

        TextView tvYes = dialog.findViewById(R.id.tv_DialogLookingSomeone_OK);
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Checked options are appended in this fixed order, each followed by a comma; for
                // example, Male and Queer checked give "Male,Queer,".
                String gender = "";

                if (chkMale.isChecked()) {
                    gender = gender + "Male,";
                }
                if (chkFeMale.isChecked()) {
                    gender = gender + "Female,";
                }
                if (chkBisexual.isChecked()) {
                    gender = gender + "Bisexual,";
                }
                if (chkTransgender.isChecked()) {
                    gender = gender + "Transgender,";
                }
                if (chkNonBinary.isChecked()) {
                    gender = gender + "NonBinary,";
                }
                if (chkPangender.isChecked()) {
                    gender = gender + "Pangender,";
                }
                if (chkBigender.isChecked()) {
                    gender = gender + "Bigender,";
                }
                if (chkQueer.isChecked()) {
                    gender = gender + "Queer,";
                }
                if (chkInterSex.isChecked()) {
                    gender = gender + "Intersex,";
                }
                if (chkOther.isChecked()) {
                    gender = gender + "Other,";
                }

                // Removes the trailing comma, so "Male,Queer," becomes "Male,Queer". With nothing
                // checked the string is empty and substring(0, -1) would throw, so the guard lets
                // the empty string pass and it is kept as an empty selection.
                if (!gender.equalsIgnoreCase("")) {
                    gender = gender.substring(0, gender.length() - 1);
                }

                tvLookingFor.setText(gender);
                // Only the field and the label change here; the gender preference is updated only
                // after a successful save.
                stLooking = gender;
                dialog.dismiss();
            }
        });

        TextView tvClear = dialog.findViewById(R.id.tv_DialogLookingSomeone_ClearAll);
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clear unchecks the boxes, empties the label and stLooking, and closes the
                // dialog; a later save then sends an empty gender string.
                chkMale.setChecked(false);
                chkFeMale.setChecked(false);
                chkBisexual.setChecked(false);
                chkBisexual.setChecked(false);
                chkBisexual.setChecked(false);
                chkPangender.setChecked(false);
                chkBigender.setChecked(false);
                chkQueer.setChecked(false);
                chkInterSex.setChecked(false);
                chkOther.setChecked(false);

                tvLookingFor.setText("");
                stLooking = "";
                dialog.dismiss();
            }
        });
        // The dialog is cancelable, so dismissing it without OK or Clear leaves stLooking and the
        // label unchanged.
        dialog.show();
    }
}
