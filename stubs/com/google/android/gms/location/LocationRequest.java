package com.google.android.gms.location;

/**
 * Stand-in for Play services' location request (needs the Play services app): the interval the
 * client asks LocationManager for, with the setters the app calls.
 */
public final class LocationRequest {
    private long intervalMillis = 3600000L;
    private long minUpdateIntervalMillis = 600000L;
    private int priority = 102;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        intervalMillis = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        minUpdateIntervalMillis = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public static final class Builder {
        private final LocationRequest request = new LocationRequest();

        public Builder(long intervalMillis) {
            request.setInterval(intervalMillis);
        }

        public Builder setMinUpdateIntervalMillis(long millis) {
            request.setFastestInterval(millis);
            return this;
        }

        public Builder setPriority(int priority) {
            request.setPriority(priority);
            return this;
        }

        public LocationRequest build() {
            return request;
        }
    }
}
