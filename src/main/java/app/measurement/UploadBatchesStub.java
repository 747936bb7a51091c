/*
 * Abstract binder stub; subclasses supply the handling by implementing uploadBatch.
 */
package app.measurement;

import android.os.Parcel;

import com.google.android.gms.internal.measurement.P_2;
import com.google.android.gms.internal.measurement.Q_2;
import com.google.android.gms.measurement.internal.Y5_2;

public abstract class UploadBatchesStub extends P_2 implements UploadBatchesCallback {
    public UploadBatchesStub() {
        super("com.google.android.gms.measurement.internal.IUploadBatchesCallback");
    }

    @Override
    protected final boolean a(int code, Parcel data, Parcel unusedReply, int unusedFlags) {
        // Only transaction code 2 is handled. Any other code returns false, which reports the call
        // as not handled. For code 2 the argument is read from data using CREATOR and then passed
        // to uploadBatch.
        if (code != 2) {
            return false;
        }
        Y5_2 status = (Y5_2) Q_2.b(data, Y5_2.CREATOR);
        Q_2.f(data);
        uploadBatch(status);
        return true;
    }
}
