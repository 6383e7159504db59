package com.selteto.common;

/**
 * Each method takes one message string.
 */
public interface LogListener {
    void e(String log);

    void w(String log);

    void d(String log);

    void i(String log);

    void v(String log);
}
