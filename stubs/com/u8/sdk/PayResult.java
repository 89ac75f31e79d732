/*
 * Stand-in for the U8 SDK's pay result (not here): the product and whether it was paid.
 */
package com.u8.sdk;

public class PayResult {
    private final String productId;
    private final boolean paid;

    public PayResult(String productId, boolean paid) {
        this.productId = productId;
        this.paid = paid;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isPaid() {
        return paid;
    }
}
