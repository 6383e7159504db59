// Stand-in for the MSA OAID SDK's IdSupplier: the device's identifiers.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
