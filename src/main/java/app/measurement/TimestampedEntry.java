/*
 * Immutable holder pairing a key and a timestamp with the MeasurementConfig they came from; every
 * field is final and set once.
 */
package app.measurement;

import app.config.MeasurementConfig;

public final class TimestampedEntry {
    public final MeasurementConfig origin;
    public final String key;
    public final long timestamp;

    public TimestampedEntry(MeasurementConfig config, String key, long timestamp) {
        this.origin = config;
        this.key = key;
        this.timestamp = timestamp;
    }
}
