/*
 * Bean for one purchase, read by JZService for user, product, amount and order number, and stored
 * by JZOrderStore through Gson. Gson maps the fields by name, so renaming a field makes orders
 * already saved lose that value.
 */
package com.zensatra.unitesdk.billing;

/** The order being bought. */
public class OrderInfo {
    private String productId;
    private String userId;
    private String orderNo;
    /**
     * JZService sends this through String.valueOf, so 9.99f goes out as "9.99" and 10f as "10.0".
     */
    private float amount;
    private String priceCurrencyCode;
    /**
     * Kept as text; micros are millionths, so a price of 1.99 reads "1990000".
     */
    private String priceAmountMicros;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(String priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }
}
