package com.welnevia.listener;

/**
 * Advert hands a named result (e.g. "Referrer" with its properties as JSON text) to the SDK.
 */
public interface AdvertListener {
    void onComplete(String key, String value);
}
