/*
 * Holds one purchase's fields as plain getters and setters with no validation. money, coin and num
 * start at 0 and the strings at empty text. Setters store whatever they are given, null included.
 */
package com.selteto.common.model;

/**
 * Order data a game passes to pay; String fields default to "" so senders never write null.
 */
public class OrderInfo {
    private String cpOrderId = "";
    private String itemId = "";
    private String itemName = "";
    private String itemDesc = "";
    private String callBackUrl = "";
    /**
     * No unit or range is fixed here; any int, negative included, is kept as given.
     */
    private int money;
    private String currency = "";
    private int coin;
    private int num;
    private String extra = "";
    /**
     * Carried as given; nothing here computes or checks it.
     */
    private String sign = "";

    public String getCpOrderId() {
        return cpOrderId;
    }

    /**
     * As with every setter here, passing null replaces the empty-string default.
     */
    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
