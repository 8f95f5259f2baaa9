package com.norrera.storysaver;

/** A followed account (its profile picture as the image) or a story (videoUrl null for a photo). */
public class StoryItem {
    private final String username;
    private final String userId;
    private final String imageUrl;
    private final String videoUrl;

    /**
     * The argument order is username, userId, imageUrl, videoUrl. fetchStories passes null for
     * videoUrl, so its rows never open the player.
     */
    public StoryItem(String username, String userId, String imageUrl, String videoUrl) {
        this.username = username;
        this.userId = userId;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
