/*
 * Stand-in for the app store's billing service (no store can be reached here). Every purchase
 * answers unpaid; only a test's own call to setPaidForTest makes purchases succeed, each with a
 * fresh order id.
 */
package storebilling;

import java.util.UUID;

public class StoreBillingService {
    public interface PurchaseListener {
        void onPurchased(String productId, String orderId);

        void onFailed(String productId, String reason);
    }

    private static volatile boolean paidForTest = false;

    /** For tests only: lets purchases succeed. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void purchase(String productId, PurchaseListener listener) {
        if (paidForTest) {
            listener.onPurchased(productId, UUID.randomUUID().toString());
        } else {
            listener.onFailed(productId, "unpaid");
        }
    }
}
