// Stand-in for the market in-app billing helper: the market service is not rebuilt. Setup and the
// inventory query succeed; a purchase fails unless a test marked its SKU paid (markPaidForTest).
package com.mivanix.tickets.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Results arrive later on the main looper, as the market's would. The listener names are the
 * callers': ConsumeListener receives the purchase flow's result, PurchaseListener the consume's.
 */
public class BillingHelper {

    private static final Set<String> paidSkus = Collections.synchronizedSet(new HashSet<String>());

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface ConsumeListener {
        void onConsumeFinished(BillingResult result, Purchase purchase);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(Purchase purchase, BillingResult result);
    }

    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLogging = false;
    private int purchaseRequestCode;
    private String purchaseSku;
    private ConsumeListener purchaseListener;

    public BillingHelper(Activity activity, String base64PublicKey) {
    }

    /**
     * Only tests call this: the next purchase of sku succeeds, until that purchase is consumed.
     */
    public static void markPaidForTest(String sku) {
        paidSkus.add(sku);
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final SetupListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new BillingResult(BillingResult.RESPONSE_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final InventoryListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInventoryFinished(new BillingResult(BillingResult.RESPONSE_OK, "Inventory refresh successful."), new Inventory());
            }
        });
    }

    /**
     * No market screen is started; the flow ends on the main looper, or earlier if the activity
     * hands a result for requestCode to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, ConsumeListener listener, String payload) {
        logDebug("Launching purchase flow for " + sku);
        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        purchaseListener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishPurchaseFlow();
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        finishPurchaseFlow();
        return true;
    }

    private void finishPurchaseFlow() {
        if (purchaseListener == null) {
            return;
        }
        ConsumeListener listener = purchaseListener;
        purchaseListener = null;
        if (paidSkus.contains(purchaseSku)) {
            logDebug("Purchase successful: " + purchaseSku);
            listener.onConsumeFinished(new BillingResult(BillingResult.RESPONSE_OK, "Success"),
                    new Purchase(purchaseSku, "order-" + UUID.randomUUID()));
        } else {
            logDebug("Purchase failed: " + purchaseSku);
            listener.onConsumeFinished(new BillingResult(BillingResult.RESPONSE_BILLING_UNAVAILABLE, "Market billing is not available."), null);
        }
    }

    public void consumeAsync(final Purchase purchase, final PurchaseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                paidSkus.remove(purchase.getSku());
                logDebug("Consumed " + purchase.getSku());
                listener.onPurchaseFinished(purchase, new BillingResult(BillingResult.RESPONSE_OK, "Successful consume of sku " + purchase.getSku()));
            }
        });
    }

    private void logDebug(String message) {
        if (debugLogging) {
            Log.d("BillingHelper", message);
        }
    }
}
