/*
 * Constant tables shared by the cloud messaging code. Code holds integer codes, Fun holds method
 * names as strings, and Stated holds the result states 0, 1 and 2 for success, cancel and failure.
 */
package com.welnevia.cloud;

public class Type {

    /**
     * The codes are distinct integers from 1 to 5, so a new code needs a value that is not already
     * used.
     */
    public static class Code {
        /**
         * 通知按钮点击事件
         */
        public static final int NOTIFY_CLICK = 1;
        /**
         * 通知token
         */
        public static final int NOTIFY_TOKEN = 2;
        /**
         * 获取属性
         */
        public static final int GET_PROPERTIES = 3;
        /**
         * 是否登录过
         */
        public static final int IS_LOGIN = 4;
        /**
         * 获取设备等级
         */
        public static final int GET_DEVICE_LEVEL = 5;
    }

    /**
     * 方法名
     */
    public static class Fun {
        /**
         * Each string equals its constant's own name, so the text a message carries reads the same
         * as the Java identifier; new entries should keep that pattern so the names stay easy to
         * match.
         */
        public static final String INIT = "INIT";
        public static final String EXIT = "EXIT";
        public static final String PAY = "PAY";
        public static final String LOGIN = "LOGIN";
        public static final String LOGOUT = "LOGOUT";
        public static final String USER_CENTER = "USER_CENTER";
        public static final String APP_STORE_COMMENT = "APP_STORE_COMMENT";
        public static final String GET_EXTEND = "GET_EXTEND";
        public static final String SET_ROLE_INFO = "SET_ROLE_INFO";
        public static final String OTHER = "OTHER";
        public static final String CUSTOM_SERVER = "CUSTOM_SERVER";
        public static final String DEVICE_NOTCH = "DEVICE_NOTCH";
        public static final String SHOW_NOTIFICATION = "SHOW_NOTIFICATION";
        public static final String CANCEL_NOTIFICATION = "CANCEL_NOTIFICATION";
        public static final String INITIATIVE_SENDER = "INITIATIVE_SENDER";
        public static final String SET_BB_SUPER_PROPERTIES = "SET_BB_SUPER_PROPERTIES";
        public static final String OPEN_PAGE = "OPEN_PAGE";
        public static final String OPEN_APP_STORE = "OPEN_APP_STORE";
        /**
         * Unlike most names here, this one names a state rather than an SDK call, even though it
         * sits in the same table.
         */
        public static final String ALREADY_START = "ALREADY_START";
        public static final String TA_LOGIN = "TA_LOGIN";
        public static final String TA_LOGOUT = "TA_LOGOUT";
        public static final String TA_USER_SET = "TA_USER_SET";
        public static final String TA_USER_SET_ONCE = "TA_USER_SET_ONCE";
        public static final String TA_USER_ADD = "TA_USER_ADD";
        public static final String TA_USER_DELETE = "TA_USER_DELETE";
        public static final String TA_USER_UNSET = "TA_USER_UNSET";
        public static final String TA_EVENT = "TA_EVENT";
        /**
         * The agreement name pairs with the manager's acceptAgreement flow and the Sender method
         * of the same meaning.
         */
        public static final String ACCEPT_AGREEMENT = "ACCEPT_AGREEMENT";
    }

    /**
     * Success is 0; the other two values mark an operation the user cancelled and one that failed,
     * and callers compare against these constants rather than raw numbers.
     */
    public static class Stated {
        /**
         * 接口调用成功
         */
        public static final int SUCCESS = 0;
        /**
         * 接口中取消操作
         */
        public static final int CANCEL = 1;
        /**
         * 接口调用失败
         */
        public static final int FAILED = 2;

    }
}
