package app.registration;

/**
 * What a registration in progress has gathered; cleared before registering again. The
 * registration screen here gathers nothing, so there is nothing to clear.
 */
public class RegistrationState {
    public static void clear() {
    }
}
