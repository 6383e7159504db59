// Stand-in for Cronet's UploadDataProvider: the body a request uploads.
package org.chromium.net;

import java.io.IOException;
import java.io.OutputStream;

public abstract class UploadDataProvider {
    public abstract long getLength() throws IOException;

    /** Writes the whole body; the request calls it once per attempt (again after a redirect). */
    abstract void writeTo(OutputStream out) throws IOException;
}
