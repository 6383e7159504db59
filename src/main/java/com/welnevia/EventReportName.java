/*
 * Collects fixed event-name strings as public static final String constants, with no methods or
 * state. Java inlines compile-time constants like these into the classes that use them, so a
 * changed value takes effect in a caller only after that caller is recompiled.
 */
package com.welnevia;

public class EventReportName {

    public static final String START_APP = "bamboo_start_app";

    /**
     * The value reads "bamboo_device_first" rather than echoing the constant's name, so search
     * output by this string, not by ACTIVATE_APP.
     */
    public static final String ACTIVATE_APP = "bamboo_device_first";

    public static final String RESOURCE_START = "bamboo_resource_start";

    public static final String RESOURCE_COMPLETE = "bamboo_resource_complete";
    /**
     * 账号注册成功
     */
    public static final String REGISTER_ACCOUNT = "bamboo_account_register";

    /**
     * 账号登录成功
     */
    public static final String ACCOUNT_LOGIN = "bamboo_account_login";

    /**
     * 完成新手引导
     */
    public static final String COMPLETE_TUTORIAL = "bamboo_complete_tutorial";


    /**
     * 创建角色
     */
    public static final String CREATE_ROLE = "bamboo_role_create";

    public static final String BAMBOO_ADDICTION = "bamboo_addiction";
    /**
     * 注册次日留存
     */
    public static final String RETENTION_2 = "retention2";
    /**
     * 注册第七日留存
     */
    public static final String RETENTION_7 = "retention_7";
    /**
     * 注册第14日留存
     */
    public static final String RETENTION_14 = "retention_14";
    /**
     * 注册第30日留存
     */
    public static final String RETENTION_30 = "retention_30";

    /**
     * The four stage constants differ only in the trailing digit, 1 to 4.
     */
    public static final String POWER_STAGE_1 = "bamboo_power_stage_1";

    public static final String POWER_STAGE_2 = "bamboo_power_stage_2";

    public static final String POWER_STAGE_3 = "bamboo_power_stage_3";

    public static final String POWER_STAGE_4 = "bamboo_power_stage_4";

    /**
     * 支付成功
     */
    public static final String PURCHASE = "bamboo_pay_success";

}
