/*
 * Binder interface with one callback that receives a single status argument.
 */
package app.measurement;

import android.os.IInterface;

import com.google.android.gms.measurement.internal.Y5_2;

public interface UploadBatchesCallback extends IInterface {
    void uploadBatch(Y5_2 status);
}
