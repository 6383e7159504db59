/*
 * Pairs a numeric payment code with a message. The public constants list the codes the payment
 * flow uses; they are not contiguous and include PAYMENT_COMPLETE, which marks success. An
 * instance carries one code and its text.
 */
package com.selteto.common.model;

public class PaymentError {
    public static final int PARAMS_ERROR = 1; // 参数错误
    public static final int ALREADY_EXIST = 2; // 订单重复
    public static final int PLACE_ORDER_FAIL = 5;// 下单失败

    public static final int SHIPMENTS_FAIL = 25;// 发货失败

    public static final int PAYMENT_COMPLETE = 30;// 支付成功

    public static final int PAY_CANCEL = 13; // 支付取消

    public static final int NET_ERROR = 16;

    public static final int PAY_FAIL = 15; // 支付失败

    public static final int NOT_LOGIN = 80; // 登录失败

    public static final int QUERY_SKU_FAIL = 81; // 查询商品信息失败

    public static final int GOOGLE_PLAY_ERROR = 82; // 谷歌支付错误

    public static final int FEATURE_NOT_SUPPORTED = 84; // 设备或版本不支持

    /**
     * 该商品未消耗，无法再次购买
     */
    public static final int PRODUCT_ALREADY_OWNED = 83; // 重复购买商品

    public static final int PAYMENT_AREA_NOT_SUPPORTED = 85;
    public static final int PAYMENT_PROTOCOL_REJECTED = 86;
    public static final int PAYMENT_PENDING = 87;

    public static final int APPLE_CODE_1 = 90;
    public static final int APPLE_CODE_2 = 91;

    public static final int PAYMENT_ERROR = 99;
    public static final int MINOR = 100;
    public static final int NOT_AUTH = 101;
    public static final int OPEN_ALIPAY_ERROR = 102;
    public static final int OPEN_WEIXIN_ERROR = 103;

    /**
     * code is not checked against the constants, so any int the caller passes is kept.
     */
    private int code;
    private String message;

    public PaymentError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
