// Stand-in for the app store's billing service (billing can't be had here). It answers unpaid: the
// no-ads item is not owned, and a purchase attempt fails with the store's error. Only a test's own
// call of setOwnedForTest may mark the item owned.
package com.ralnevex.billingstub;

import android.content.Context;
import android.content.Intent;

public final class BillingStore {
  public static final String ERROR_NOT_AVAILABLE = "Item is not available for purchase";
  private static boolean owned;

  private BillingStore() {
  }

  public static boolean connect(Context context) {
    return true;
  }

  public static boolean isOwned(String sku) {
    return owned;
  }

  // The intent of the store's purchase screen, or null with the store's error text.
  public static Intent getPurchaseIntent(Context context, String sku, StringBuilder error) {
    error.append(ERROR_NOT_AVAILABLE);
    return null;
  }

  public static void setOwnedForTest(boolean isOwned) {
    owned = isOwned;
  }
}
