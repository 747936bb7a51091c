package models;

/**
 * Kinds of stream post (the stream row layouts: standard, news, offer, event, job).
 */
public enum PostType {
    Standard,
    News,
    Offer,
    Event,
    Job
}
