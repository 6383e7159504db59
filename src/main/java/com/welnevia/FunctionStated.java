/*
 * Records which of six named functions are supported. The constructor stores one boolean per key
 * constant in a map, and hasSupport reads it back, giving false for any key that was not stored.
 * getFunctionStated hands out that same map instance, so a caller's changes to it are seen by
 * later hasSupport calls.
 */
package com.welnevia;

import java.util.HashMap;

public class FunctionStated {

    public static final String EXIT = "EXIT";
    public static final String ENABLE_FLOAT_BALL = "ENABLE_FLOAT_BALL";
    public static final String LOGOUT = "LOGOUT";
    public static final String USER_CENTER = "USER_CENTER";
    public static final String QUERY_SKU_DETAIL = "QUERY_SKU_DETAIL";
    public static final String GUEST_UPGRADE = "GUEST_UPGRADE";
    /**
     * 当前所支持功能的集合
     */
    private final HashMap<String, Boolean> isSupportMap = new HashMap<>(5);


    public FunctionStated(boolean isSupportExit, boolean isSupportENABLEFLOATBALL,
                          boolean isSupportLOGOUT,
                          boolean isSupportUSERCENTER,
                          boolean isSupportQUERYSKUDETAIL,
                          boolean isSupportGUESTUPGRADE) {
        isSupportMap.put(EXIT, isSupportExit);
        isSupportMap.put(ENABLE_FLOAT_BALL, isSupportENABLEFLOATBALL);
        isSupportMap.put(LOGOUT, isSupportLOGOUT);
        isSupportMap.put(USER_CENTER, isSupportUSERCENTER);
        isSupportMap.put(QUERY_SKU_DETAIL, isSupportQUERYSKUDETAIL);
        isSupportMap.put(GUEST_UPGRADE, isSupportGUESTUPGRADE);
    }

    public HashMap<String, Boolean> getFunctionStated() {
        return isSupportMap;
    }

    /**
     * @param functionName 功能键
     * @return true，当前有该功能，false，当前无该功能
     */
    public boolean hasSupport(String functionName) {
        // A name that was never stored, such as "PAY", fails containsKey and returns false here,
        // instead of unboxing the null that get would give.
        if (isSupportMap!=null &&isSupportMap.containsKey(functionName)) {
            return isSupportMap.get(functionName);
        }
        return false;
    }
}
