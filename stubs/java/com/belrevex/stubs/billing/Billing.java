// Stands in for Google Play billing and the third-party shop (billing services, not served here).
package com.belrevex.stubs.billing;

public class Billing {
    private static boolean paid;

    /** Only tests call this: later purchases answer paid. */
    public static void setPaid(boolean p) {
        paid = p;
    }

    /** Buys productId for the order: {purchaseToken, signature} when paid, null when unpaid. */
    public static String[] buy(String orderNo, String productId) {
        return paid ? new String[]{"token-" + orderNo, "sig-" + productId} : null;
    }
}
