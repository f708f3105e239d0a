package com.melredor.sdk.manling;

/**
 * An order that GDTSDK polls the pay server for, with the number of checks made so far.
 */
public class OrderFind {
    private final String orderId;
    private int count;
    private boolean payState;

    public OrderFind(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPayState(boolean payState) {
        this.payState = payState;
    }
}
