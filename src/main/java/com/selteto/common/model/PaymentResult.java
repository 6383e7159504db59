/*
 * Immutable record of one payment result: two order ids, pass-through extra data, currency, item,
 * role and server ids, and the amount as an int.
 */
package com.selteto.common.model;

public class PaymentResult {

    private final String mCpOrderId;
    private final String mOrderId;
    private final String mExtra;
    private final String mCurrency;
    private final String mItemId;
    private final String mRoleId;
    private final String mServerId;
    private final int mMoney;

    /**
     * Seven String parameters come before money, so swapping two of them still compiles; check the
     * order at each call.
     */
    public PaymentResult(String cpOrderId, String orderId, String extra, String currency, String itemId, String roleId, String serverId, int money) {
        mCpOrderId = cpOrderId;
        mOrderId = orderId;
        mExtra = extra;
        mCurrency = currency;
        mItemId = itemId;
        mMoney = money;
        mRoleId = roleId;
        mServerId = serverId;
    }

    public String getCpOrderId() {
        return mCpOrderId;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getExtra() {
        return mExtra;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getItemId() {
        return mItemId;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public String getServerId() { return mServerId; }

    public int getMoney() {
        return mMoney;
    }
}
