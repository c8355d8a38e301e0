/*
 * Receives the payment method chosen in the pay dialog. In both cases the ticket activity returns
 * OK and closes, and a payment screen is started from it. A web payment opens Act_Webview on a URL
 * built from the order. A market payment opens Act_PayMarket with the order details.
 */
package com.mivanix.tickets.Act;

import android.app.Activity;
import android.content.Intent;

import com.mivanix.tickets.Custom.PayDialog;
import com.mivanix.tickets.model.PayUtils;
import com.mivanix.tickets.submit.ApiUrls;

class WebPayCallback implements PayDialog.Listener {

    final PaymentCallback paymentCallback;

    WebPayCallback(PaymentCallback paymentCallback) {
        this.paymentCallback = paymentCallback;
    }

    @Override
    public void onWebPayResult(String sku) {
        // The caller receives OK whether or not the payment is later completed.
        paymentCallback.ticketsRequestCallback.ticketsActivity.setResult(Activity.RESULT_OK);
        paymentCallback.ticketsRequestCallback.ticketsActivity.finish();
        // The web payment URL is built from the order id, the chosen SKU and the session
        // customer.
        paymentCallback.ticketsRequestCallback.ticketsActivity.startActivity(new Intent(paymentCallback.ticketsRequestCallback.ticketsActivity.context, Act_Webview.class).putExtra(Act_Webview.EXTRA_URL, ApiUrls.toWebUrl(ApiUrls.buildPaymentUrl(String.valueOf(paymentCallback.orderId), sku, paymentCallback.ticketsRequestCallback.ticketsActivity.session.getCustomer()))));
    }

    @Override
    public void onMarketPayResult(String sku) {
        // As with web payment, the ticket screen reports OK and closes before the payment screen
        // starts.
        paymentCallback.ticketsRequestCallback.ticketsActivity.setResult(Activity.RESULT_OK);
        paymentCallback.ticketsRequestCallback.ticketsActivity.finish();
        // Market payment gets the order info, with the SKU under "ext_sku".
        paymentCallback.ticketsRequestCallback.ticketsActivity.startActivity(new Intent(paymentCallback.ticketsRequestCallback.ticketsActivity, Act_PayMarket.class).putExtra("ext_in", PayUtils.buildPayParams(paymentCallback.orderId, paymentCallback.ticketsRequestCallback.ticketsActivity.userId, paymentCallback.postId, paymentCallback.ticketsRequestCallback.title, paymentCallback.ticketsRequestCallback.content, paymentCallback.ticketsRequestCallback.contact, "")).putExtra("ext_sku", sku));
    }
}
