package com.selteto.common;

/**
 * Each method takes one message string despite the parameter name.
 */
public interface LogListener {
    void e(String tag);

    void w(String tag);

    void d(String tag);

    void i(String tag);

    void v(String tag);
}
