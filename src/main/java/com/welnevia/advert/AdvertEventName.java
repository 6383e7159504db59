/*
 * String constants for events reported to the BamBoo analytics backend, plus one key for
 * anti-addiction; each value equals its constant's name, so callers send plain strings.
 */
package com.welnevia.advert;

public class AdvertEventName {
    public static final String BAMBOO_ADDICTION = "BAMBOO_ADDICTION";  //防沉迷

    //上报给bamboo的事件名
    public static final String RETENTION2 = "RETENTION2";
    public static final String ACTIVATE_APP = "ACTIVATE_APP";
    public static final String START_APP = "START_APP";
    public static final String REGISTER_ROLE = "REGISTER_ROLE";
    public static final String REGISTER_ACCOUNT = "REGISTER_ACCOUNT";
    public static final String ACCOUNT_LOGIN = "ACCOUNT_LOGIN";
    public static final String PURCHASE = "PURCHASE";
}
