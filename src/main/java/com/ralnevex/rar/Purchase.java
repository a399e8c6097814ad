package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;

import com.ralnevex.billingstub.BillingStore;

// The no-ads purchase: asks the store whether the item is owned and starts its purchase flow,
// whose result comes back to MainActivity with request code 37.
public class Purchase
{
  static final String SKU_NOADS="noads";
  private boolean serviceAvailable;

  public void init(Activity activity)
  {
    serviceAvailable=BillingStore.connect(activity);
    if (serviceAvailable)
      Advert.getInstance().purchase=BillingStore.isOwned(SKU_NOADS) ? Advert.PURCHASE_NOADS.PRESENT : Advert.PURCHASE_NOADS.MISSING;
  }

  public void close(Activity activity)
  {
    serviceAvailable=false;
  }

  public boolean isServiceAvailable()
  {
    return serviceAvailable;
  }

  public boolean makePurchase(Activity activity,StringBuilder error)
  {
    Intent flow=BillingStore.getPurchaseIntent(activity,SKU_NOADS,error);
    if (flow==null)
      return false;
    activity.startActivityForResult(flow,37);
    return true;
  }

  // The store's error text of a failed purchase; empty for a cancel.
  public static String getErrorStringFromIntent(Intent data)
  {
    String err=data==null ? null : data.getStringExtra("error");
    return err==null ? "" : err;
  }
}
