package com.google.firebase.perf.network;

import java.io.IOException;

/**
 * Stand-in for Firebase Performance's URL connection wrapper. The real one wraps a connection so
 * that the Firebase service (not present here) can monitor its traffic. The SDK only calls
 * instrument(url.openConnection()); this stand-in hands the connection back unchanged.
 */
public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
