// Stand-in for the MSA OAID SDK's IdSupplierImpl: a supplier holding an OAID, or none.
package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

public class IdSupplierImpl implements IdSupplier {
    private final String mOaid;

    /** A supplier with no identifier. */
    public IdSupplierImpl() {
        this("");
    }

    public IdSupplierImpl(String oaid) {
        mOaid = oaid;
    }

    @Override
    public boolean isSupported() {
        return !mOaid.isEmpty();
    }

    @Override
    public String getOAID() {
        return mOaid;
    }
}
