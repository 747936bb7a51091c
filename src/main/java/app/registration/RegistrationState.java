package app.registration;

/**
 * What a registration in progress has gathered; cleared before registering again.
 */
public class RegistrationState {
    static String centreCode;

    public static void clear() {
        centreCode = null;
    }
}
