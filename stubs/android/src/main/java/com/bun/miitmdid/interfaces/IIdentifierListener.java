// Stand-in for the MSA OAID SDK's IIdentifierListener, in both of its callback forms.
package com.bun.miitmdid.interfaces;

/**
 * InitSdk with the cert-era arguments calls onSupport(IdSupplier); the older short form calls
 * OnSupport(boolean, IdSupplier). Each has an empty default, so a caller overrides its own.
 */
public interface IIdentifierListener {
    default void onSupport(IdSupplier supplier) {
    }

    default void OnSupport(boolean isSupport, IdSupplier supplier) {
    }
}
