package com.google.android.gms.measurement.internal;

/**
 * Stand-in for a Play services internal class (not served): the upload status handed to
 * app.measurement.UploadBatchesCallback. Only its type is used.
 */
public class Y5_2 {
}
