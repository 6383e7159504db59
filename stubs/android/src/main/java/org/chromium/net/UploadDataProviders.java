// Stand-in for Cronet's UploadDataProviders: bodies from bytes.
package org.chromium.net;

import java.io.IOException;
import java.io.OutputStream;

public final class UploadDataProviders {
    private UploadDataProviders() {
    }

    /**
     * Only this byte-array form exists in this stub; Cronet also offers create from a ByteBuffer,
     * a File, a ParcelFileDescriptor and a byte range.
     */
    public static UploadDataProvider create(byte[] data) {
        return new UploadDataProvider() {
            @Override
            public long getLength() {
                return data.length;
            }

            @Override
            void writeTo(OutputStream out) throws IOException {
                out.write(data);
            }
        };
    }
}
