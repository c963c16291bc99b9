package org.fenbelia.studios.customimagedice.billing;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenbelia.studios.customimagedice.R;

/**
 * Donations through Play Billing. It connects a BillingClient, looks up the donation products of
 * R.array.supportus_donation_skus, and starts and consumes their purchases. Purchase results go to
 * the listener given to getInstance.
 */
public class BillingDataSource implements BillingClientStateListener {

    private final BillingClient billingClient;
    private final List<String> skus;
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    private BillingDataSource(Application application, PurchasesUpdatedListener purchasesUpdatedListener) {
        skus = Arrays.asList(application.getResources().getStringArray(R.array.supportus_donation_skus));
        billingClient = BillingClient.newBuilder(application)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(this);
    }

    /**
     * Each call connects a new client, so the listener always belongs to the calling activity.
     */
    public static BillingDataSource getInstance(Application application, PurchasesUpdatedListener purchasesUpdatedListener) {
        return new BillingDataSource(application, purchasesUpdatedListener);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Without a store the setup fails, no product is known and launchBillingFlow returns null.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skus)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();
            billingClient.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
                if (skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    }
                }
            });
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // isReady turns false, and the next donate tap asks for a new source.
    }

    public boolean isReady() {
        return billingClient.isReady();
    }

    /**
     * @return The result of starting the purchase, or null when the product is unknown
     */
    public BillingResult launchBillingFlow(Activity activity, String sku) {
        SkuDetails skuDetails = skuDetailsMap.get(sku);
        if (skuDetails == null) {
            return null;
        }
        return billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    /**
     * Consumes a donation, so that it can be made again.
     */
    public void consumePurchase(Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
        });
    }
}
