package models;

/**
 * Whether the user likes a post.
 */
public enum LikeState {
    None,
    Liked
}
