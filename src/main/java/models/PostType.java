package models;

/**
 * Kinds of stream post, named after the stream row layouts.
 */
public enum PostType {
    Standard,
    News,
    Offer,
    Event
}
