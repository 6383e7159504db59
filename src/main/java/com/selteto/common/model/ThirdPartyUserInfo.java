package com.selteto.common.model;

/**
 * The account a third-party login or switch delivers; carried as a whole, no field is read.
 */
public class ThirdPartyUserInfo {
}
