/*
 * Holds one article or photo as plain text fields that are filled by setters and read by the list
 * adapters. Every field is null until it is set, and GalleryAdapter shows category as a photo's
 * caption.
 */
package com.fenreren.akhbarwala.activity;

/**
 * One article of a feed: its headline, the link it opens, its image and its category.
 */
public class NewsItem {
    private String title;
    private String url;
    private String imageUrl;
    private String category;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
