/*
 * Integer result codes grouped by operation: payment, exit, login and general errors.
 */
package com.selteto.common;

public class ResponseCode {

    //支付错误
    public static final int PAY_FAIL = 3001;
    public static final int PAY_REPEAT = 3002;

    //退出结果
    public static final int EXIT_SUCCESS = 3001;
    /**
     * EXIT_SUCCESS and EXIT_FAIL reuse 3001 and 3002 from the payment group, so a code is only
     * meaningful together with the callback that delivered it.
     */
    public static final int EXIT_FAIL = 3002;
    public static final int EXIT_CANCEL = 3003;

    //登录错误
    public static final int LOGIN_FAIL = 2001;
    public static final int LOGIN_ERROR = 2002;
    public static final int PROTOCOL_REJECTED = 2003;

    //通用错误
    public static final int FUNCTION_NOT_SUPPORT =3000; //功能不支持
    public static final int ERROR = 4000; // 通用错误
    public static final int NET_ERROR = 4001;  //网络错误
    public static final int NET_NOT_CONN = 4002; //无网络连接
    public static final int DATA_PARSE_ERROR = 4003; //数据解析错误
    public static final int NET_TIMEOUT=4004;
    public static final int NET_URL_INVALID = 4005;
    public static final int NO_PERMISSION = 5001;
}
