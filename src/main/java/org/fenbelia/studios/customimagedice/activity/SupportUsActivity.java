/*
 * Offers rating the app in the store and donating through Google Play Billing. The donate button
 * shows the donation choice dialog and prepares a BillingDataSource whose listener consumes
 * completed purchases and reports the outcome. The user's choice comes back through
 * onSupportUsDialog, which posts the purchase flow to a handler. A failed or missing launch result
 * sets the data source to null, so the next donate tap creates a new one.
 */
package org.fenbelia.studios.customimagedice.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.fenbelia.studios.customimagedice.R;
import org.fenbelia.studios.customimagedice.billing.BillingDataSource;
import org.fenbelia.studios.customimagedice.fragment.SupportUsFragment;

public class SupportUsActivity extends AppCompatActivity implements SupportUsFragment.SupportUsDialogListener {

    /**
     * Created on a donate tap and set to null after a failed launch or on destroy; supportIap uses
     * it, so a donate tap must come before a choice arrives.
     */
    private BillingDataSource billingDataSource;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support_us);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        billingDataSource = null;
    }

    public void onClickRateButton(View view) {
        // The market: scheme opens the store listing for this package; if no app handles it, the
        // toast is shown instead.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    public void onClickDonateButton(View view) {
        SupportUsFragment.newInstance().show(getSupportFragmentManager(), "SupportUsFragment");

        // The source is rebuilt only when it is absent or not ready, so repeated taps reuse a
        // connection that is ready.
        if (billingDataSource == null || !billingDataSource.isReady()) {
            final PurchasesUpdatedListener purchaseUpdateListener = (billingResult, purchases) -> {
                // On OK each purchase is passed to consumePurchase and a thank-you is shown; a
                // user cancel shows nothing, and any other code shows its debug message and code.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        billingDataSource.consumePurchase(purchase);
                    }
                    showIapInfoDialog("Thank you for your support!");
                } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Report any error other than the user cancelling the purchase flow.
                    showIapInfoDialog("Could not make donation.\n\nMessage: '" + billingResult.getDebugMessage() + "'\nResponse code: '" + billingResult.getResponseCode() + "'");
                }
            };
            billingDataSource = BillingDataSource.getInstance(getApplication(), purchaseUpdateListener);
        }
    }

    @Override
    public void onSupportUsDialog(String supportType) {
        supportIap(supportType);
    }

    private void showIapInfoDialog(String message) {
        View titleView = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
        ((TextView) titleView.findViewById(R.id.customDialogTitleText)).setText(R.string.supportus_donationResult_title);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(titleView);
        builder.setMessage(message);
        builder.show();
    }

    private void supportIap(String sku) {
        if (handler == null) {
            // Created on the first choice; the no-argument Handler posts to the looper of the
            // thread that creates it.
            handler = new Handler();
        }

        handler.post(() -> {
            final BillingResult result = billingDataSource.launchBillingFlow(SupportUsActivity.this, sku);
            if (result != null) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    showIapInfoDialog("Could not start donation process.\n\nMessage: '" + result.getDebugMessage() + "'\nResponse code: '" + result.getResponseCode() + "'");
                    // Setting the source to null makes the next donate tap build a fresh one.
                    billingDataSource = null;
                }
            } else {
                showIapInfoDialog("Could not start donation process.");
                billingDataSource = null;
            }
        });
    }
}
