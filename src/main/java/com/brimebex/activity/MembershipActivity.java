/*
 * Lets a user who is not yet a member buy the monthly membership through Google Play billing, with
 * an optional gift code first. Tapping subscribe checks the stored "user_type" preference. Unless
 * it is "1", a full-screen gift-code dialog opens: submit validates the code on the server, and
 * skip goes straight to purchase. Both paths end in bp.purchase. Its result comes back through
 * onActivityResult to the BillingProcessor and then to onProductPurchased, which reports the
 * purchase to the server and, on success, stores "1" as the user type and closes the screen. Every
 * network call reads the stored "user_id" preference, and each treats response code 3 as a reason
 * to log out.
 */
package com.brimebex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.brimebex.R;
import com.brimebex.constants.AppGlobal;
import com.brimebex.model.PromocodeModel;
import com.brimebex.model.PurhaseMembershipModel;
import com.brimebex.model.RegisterResponse;
import com.brimebex.webservice.RestClientToken;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the BillingProcessor handler, so purchase results and billing events arrive
 * as callbacks on this same instance.
 */
public class MembershipActivity extends Activity implements BillingProcessor.IBillingHandler {

    private TextView tvSubscribe;
    private ImageView imBack;

    /**
     * Created in onCreate and released in onDestroy; every purchase and both owned-item lists go
     * through this one processor.
     */
    BillingProcessor bp;
    /**
     * Product id passed to both bp.purchase calls, the one after a gift code and the one on skip.
     */
    static final String ITEM_SKU = "com.fcuk.month";
    /**
     * Handed to the BillingProcessor constructor as its licence key.
     */
    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership);
        // Built before init so the click listeners always find bp assigned; this activity serves
        // as both the context and the IBillingHandler that receives results.
        bp = new BillingProcessor(this, base64EncodedPublicKey, this);
        init();
    }

    private void init() {
        tvSubscribe = findViewById(R.id.tv_Membership_Sub);
        tvSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stored user type picks the path: "1" only shows a toast, and any other value
                // opens the gift-code dialog.
                if (!AppGlobal.getStringPreference(MembershipActivity.this, "user_type").equalsIgnoreCase("1")) {
                    dialogGiftCode();
                }else{
                    Toast.makeText(MembershipActivity.this,"Already purchased membership.",Toast.LENGTH_SHORT).show();
                }

            }
        });

        imBack = findViewById(R.id.image_ProfileMembership_Back);
        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Builds a full-screen dialog on a transparent window, so the inflated dialog_promocode layout
     * supplies everything visible. Submit checks the code on the server, while skip dismisses the
     * dialog and starts the purchase without any code check. The dialog is cancelable, so backing
     * out of it starts neither.
     */
    private void dialogGiftCode() {
        final Dialog dialog = new Dialog(MembershipActivity.this);
        // The no-title feature has to be requested before setContentView further down, or Android
        // rejects the request.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        // Inflated without a parent, so its size on screen comes from the window parameters
        // applied below.
        View vi = getLayoutInflater().inflate(R.layout.dialog_promocode, null, false);
        dialog.setContentView(vi);
        // Copies the window's current attributes and overrides only size and gravity, so
        // setAttributes keeps every other window setting.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(lp);

        final EditText edGiftCode = dialog.findViewById(R.id.ed_DialogGiftCode_Code);
        TextView tvSubmit = dialog.findViewById(R.id.tv_DialogGiftCode_Submit);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace alone counts as empty: "  " trims to "" and only shows the toast,
                // with no request sent.
                if (edGiftCode.getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(MembershipActivity.this, "Please enter Gift Code", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog goes along so it stays open after a rejected code and is
                    // dismissed only once the server accepts it.
                    doCheckPromocode(edGiftCode.getText().toString().trim(), dialog);
                }
            }
        });

        TextView tvSkip = dialog.findViewById(R.id.tv_DialogGiftCode_Skip);
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                bp.purchase(MembershipActivity.this, ITEM_SKU);
            }
        });
        dialog.show();
    }

    /**
     * Sends the code together with the stored user id, behind a progress dialog that both
     * callbacks hide before anything else. An accepted code dismisses the gift dialog, refreshes
     * the profile through getUserDetails and starts the same purchase as the skip path. A rejected
     * code shows the server message, or logs out for code 3. With no network, nothing is sent and
     * only a toast appears.
     */
    public void doCheckPromocode(String code, Dialog dialog) {
        if (AppGlobal.isNetwork(this)) {
            AppGlobal.showProgressDialog(this);
            String userId = AppGlobal.getStringPreference(this, "user_id");
            new RestClientToken(this).getInstance()
                    .get()
                    .checkGiftCode(userId, code)
                    .enqueue(new Callback<PromocodeModel>() {
                        @Override
                        public void onResponse(Call<PromocodeModel> call, Response<PromocodeModel> response) {
                            AppGlobal.hideProgressDialog(MembershipActivity.this);
                            try {
                                // Retrofit leaves the body null for an unsuccessful HTTP status,
                                // and that case is reported with the timeout message.
                                if (response.body() != null) {
                                    if (response.body().getResult()) {
                                        dialog.dismiss();
                                        getUserDetails();
                                        // The profile request is asynchronous, so it is still
                                        // running while the billing flow opens.
                                        bp.purchase(MembershipActivity.this, ITEM_SKU);
                                    } else {
                                        if (response.body().getResponseCode() == 3) {
                                            AppGlobal.logoutApp(MembershipActivity.this);
                                        } else {
                                            Toast.makeText(MembershipActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    Toast.makeText(MembershipActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                // An exception while reading the body is printed and dropped; the
                                // progress dialog is already hidden, and the user sees nothing
                                // more.
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<PromocodeModel> call, Throwable t) {
                            try {
                                AppGlobal.hideProgressDialog(MembershipActivity.this);
                                Toast.makeText(MembershipActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        } else {
            Toast.makeText(MembershipActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Fetches the current profile and copies each field into preferences under a fixed key, so
     * later reads, including the user_type check in init, see the server's values.
     * setStringPreference takes the value before the key. A false result shows the server message,
     * or logs out for code 3.
     */
    public void getUserDetails() {
        if (AppGlobal.isNetwork(this)) {
            AppGlobal.showProgressDialog(this);
            String userId = AppGlobal.getStringPreference(this, "user_id");
            new RestClientToken(this).getInstance().get().getUserProfile(userId).enqueue(new Callback<RegisterResponse>() {
                @Override
                public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                    AppGlobal.hideProgressDialog(MembershipActivity.this);
                    try {
                        if (response.body() != null) {

                            if (response.body().getResult()) {

                                RegisterResponse.ResultData res = response.body().getResultData();
                                AppGlobal.setStringPreference(MembershipActivity.this, res.getUserId(), "user_id");
                                AppGlobal.setStringPreference(MembershipActivity.this, res.getUserName(), "user_name");
                                AppGlobal.setStringPreference(MembershipActivity.this, res.getUserEmail(), "user_email");
                                AppGlobal.setStringPreference(MembershipActivity.this, res.getUserGender(), "user_gender");
                                AppGlobal.setStringPreference(MembershipActivity.this, res.getUserDob(), "user_dob");
                                AppGlobal.setStringPreference(MembershipActivity.this, res.getUserAbout(), "user_about");
                                AppGlobal.setStringPreference(MembershipActivity.this, res.getUserImage(), "user_image");
                                AppGlobal.setStringPreference(MembershipActivity.this, res.getUserThumb(), "user_thumb");
                                AppGlobal.setStringPreference(MembershipActivity.this, res.getUserLatitude(), "user_latitude");
                                AppGlobal.setStringPreference(MembershipActivity.this, res.getUserLongitude(), "user_longitude");
                                AppGlobal.setStringPreference(MembershipActivity.this, res.getUserPreferedGender(), "user_prefered_gender");
                                AppGlobal.setStringPreference(MembershipActivity.this, res.getUserPreferedMaxDistance(), "user_prefered_max_distance");
                                AppGlobal.setStringPreference(MembershipActivity.this, res.getUserPreferedMinAge(), "user_prefered_min_age");
                                AppGlobal.setStringPreference(MembershipActivity.this, res.getUserPreferedMaxAge(), "user_prefered_max_age");
                                AppGlobal.setStringPreference(MembershipActivity.this, res.getUserPreferedLocation(), "user_prefered_location");
                                // This is the value the subscribe button compares with "1".
                                AppGlobal.setStringPreference(MembershipActivity.this, res.getUserType(), "user_type");
                                AppGlobal.setStringPreference(MembershipActivity.this, res.getUserIsactive(), "user_isactive");
                                AppGlobal.setStringPreference(MembershipActivity.this, res.getUserDeviceToken(), "user_device_token");
                                AppGlobal.setStringPreference(MembershipActivity.this, res.getUserDeviceType(), "user_device_type");

                            } else {
                                if (response.body().getResponseCode() == 3) {
                                    AppGlobal.logoutApp(MembershipActivity.this);
                                } else {
                                    Toast.makeText(MembershipActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(MembershipActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<RegisterResponse> call, Throwable t) {
                    try {
                        AppGlobal.hideProgressDialog(MembershipActivity.this);
                        Toast.makeText(MembershipActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        } else {
            Toast.makeText(MembershipActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports a completed purchase with no progress dialog shown. On success, user_type is written
     * as "1" locally without waiting for a profile refresh, the server message is shown and the
     * activity finishes, so the next subscribe check finds "1". A failed report only shows a
     * toast, and the Play purchase itself stays in place.
     */
    public void doUpdateUserTypeStatus(String txId, String type) {
        if (AppGlobal.isNetwork(this)) {
            String userId = AppGlobal.getStringPreference(this, "user_id");
            new RestClientToken(this).getInstance()
                    .get()
                    .userMembership(userId, txId, type)
                    .enqueue(new Callback<PurhaseMembershipModel>() {
                        @Override
                        public void onResponse(Call<PurhaseMembershipModel> call, Response<PurhaseMembershipModel> response) {
                            try {
                                if (response.body() != null) {
                                    if (response.body().getResult()) {

                                        AppGlobal.setStringPreference(MembershipActivity.this, "1", "user_type");
                                        Toast.makeText(MembershipActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        if (response.body().getResponseCode() == 3) {
                                            AppGlobal.logoutApp(MembershipActivity.this);
                                        } else {
                                            Toast.makeText(MembershipActivity.this, response.body().getResponseMsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    Toast.makeText(MembershipActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<PurhaseMembershipModel> call, Throwable t) {
                            try {
                                Toast.makeText(MembershipActivity.this, getString(R.string.network_time_out_error), Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        } else {
            Toast.makeText(MembershipActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Purchase results from Google Play come back here. BillingProcessor handles the ones it
     * started and then calls onProductPurchased or onBillingError; only other results reach the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection that bp holds before the activity is torn down.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }

    /**
     * Sends the product id as the txId argument together with type "1"; the transaction details
     * are not read.
     */
    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        doUpdateUserTypeStatus(productId, "1");
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
    }

    /**
     * Logs the id of each owned product and subscription that BillingProcessor reports after
     * restoring purchase history; no state changes.
     */
    @Override
    public void onPurchaseHistoryRestored() {
        for (String sku : bp.listOwnedProducts())
            Log.e("", "Owned Managed Product: " + sku);
        for (String sku : bp.listOwnedSubscriptions())
            Log.e("", "Owned Subscription: " + sku);
    }


}
