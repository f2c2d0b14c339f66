/*
 * Stand-in for the QPay billing SDK's order: price, pay code, state (1 paid but not synced,
 * 99 other) and trade id.
 */
package com.google.purchase;

public class OrderInfo {
    private final int price;
    private final String paycode;
    private final int state;
    private final String tradeId;

    public OrderInfo(int price, String paycode) {
        this(price, paycode, 0, "");
    }

    public OrderInfo(int price, String paycode, int state, String tradeId) {
        this.price = price;
        this.paycode = paycode;
        this.state = state;
        this.tradeId = tradeId;
    }

    public int getPrice() {
        return price;
    }

    public String getPaycode() {
        return paycode;
    }

    public int getState() {
        return state;
    }

    public String getTradeId() {
        return tradeId;
    }
}
