/*
 * Test screen that reuses the membership layout to buy a Google Play test product again and again,
 * showing every billing callback as a long toast. Each subscribe tap first consumes the product
 * and starts a purchase only if that succeeded. Results flow back through onActivityResult into
 * the BillingProcessor callbacks.
 */
package com.brimebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.brimebex.R;

public class MembershipSecondActivity extends Activity implements BillingProcessor.IBillingHandler {

    private TextView tvSubscribe;
    private ImageView imBack;

    BillingProcessor bp;
    /**
     * Google Play's reserved static test product id, whose purchases complete without a real
     * charge.
     */
    static final String ITEM_SKU = "android.test.purchased";
    String base64EncodedPublicKey="YOUR_BASE64_ENCODED_PUBLIC_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership);
        // This activity serves as both the context and the billing handler, so the callbacks below
        // receive the results.
        bp = new BillingProcessor(this, base64EncodedPublicKey, this);
        init();
    }

    private void init() {
        tvSubscribe = findViewById(R.id.tv_Membership_Sub);
        tvSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The test product is consumed first so it can be bought again
                Boolean consumed = bp.consumePurchase(ITEM_SKU);
                // If consumePurchase reports false, the tap starts no purchase and shows nothing.
                if (consumed) {
                    bp.purchase(MembershipSecondActivity.this, ITEM_SKU);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BillingProcessor takes the purchase result it started; any other result goes to the
        // superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (bp != null)
            bp.release();
        super.onDestroy();
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        showToast("onProductPurchased: " + productId);
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        showToast("onBillingError: " + Integer.toString(errorCode));
    }

    @Override
    public void onBillingInitialized() {
        showToast("onBillingInitialized");
    }

    @Override
    public void onPurchaseHistoryRestored() {
        showToast("onPurchaseHistoryRestored");
        // After the toast, each owned product and subscription id is written to the error log.
        for (String sku : bp.listOwnedProducts())
            Log.e("", "Owned Managed Product: " + sku);
        for (String sku : bp.listOwnedSubscriptions())
            Log.e("", "Owned Subscription: " + sku);
    }

    /**
     * A long toast gives each billing callback time to be read.
     */
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
