/*
 * Wraps a BillingProcessor that reports back to this object and forwards completed purchases to
 * one optional listener as the product id and purchase token. The owning activity must pass its
 * activity results to handleActivityResult so that the purchase flow started by subscribe can
 * finish, and it must call destroy when done.
 */
package com.dorrirex.pro.activities;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

/** The store's subscriptions, through the billing library. */
public class GooglePlayHelper implements BillingProcessor.IBillingHandler {
  public interface Listener {
    void onPurchased(String sku, String purchaseToken);
  }

  private final BillingProcessor billingProcessor;
  private Listener listener;

  public GooglePlayHelper(Activity activity) {
    billingProcessor = new BillingProcessor(activity, null, this);
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public void subscribe(Activity activity, String sku) {
    billingProcessor.subscribe(activity, sku);
  }

  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    return billingProcessor.handleActivityResult(requestCode, resultCode, data);
  }

  /** The first subscription the store knows of, or null. */
  public TransactionDetails getCurrentSubscription() {
    // Owned subscriptions without transaction details are skipped, so an empty or detail-less list
    // gives null.
    for (String sku : billingProcessor.listOwnedSubscriptions()) {
      TransactionDetails details = billingProcessor.getSubscriptionTransactionDetails(sku);
      if (details != null) {
        return details;
      }
    }
    return null;
  }

  public void destroy() {
    billingProcessor.release();
  }

  @Override public void onProductPurchased(String productId, TransactionDetails details) {
    // Purchases that complete before setListener is called are not reported.
    if (listener != null) {
      listener.onPurchased(productId, details.purchaseInfo.purchaseData.purchaseToken);
    }
  }

  /**
   * Restores, errors and initialization are ignored.
   */
  @Override public void onPurchaseHistoryRestored() {
  }

  @Override public void onBillingError(int errorCode, Throwable error) {
  }

  @Override public void onBillingInitialized() {
  }
}
