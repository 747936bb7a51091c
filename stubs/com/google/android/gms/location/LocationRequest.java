package com.google.android.gms.location;

/**
 * Stand-in for Play services' location request (needs the Play services app): the interval the
 * client asks LocationManager for, with the setters the app calls. The fastest interval and the
 * priority have no counterpart in the GPS provider the client uses, so they are not kept.
 */
public final class LocationRequest {
    private long intervalMillis = 3600000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        intervalMillis = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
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
            return this;
        }

        public Builder setPriority(int priority) {
            return this;
        }

        public LocationRequest build() {
            return request;
        }
    }
}
