package app.config;

/**
 * The source config that a measurement entry comes from.
 */
public class MeasurementConfig {
}
