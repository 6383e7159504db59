/*
 * Describes what to share, assembled through Builder and read through getters that delegate to the
 * builder instance passed to the constructor. Each type-setting builder call overwrites the share
 * type, so the last one wins, while the text, link, video and picture lists are kept
 * independently. Because build() hands over the builder itself, later builder calls still change
 * an already built SharedContent.
 */
package com.selteto.common;

import java.util.ArrayList;

public class SharedContent {

    /**
     * Share type codes returned by getSharedType; 0 means no type-setting method was called on the
     * builder.
     */
    public final static int SHARED_APP = 1;

    public final static int SHARED_LINK = 2;

    public final static int SHARED_PICTURE_PATH = 3;

    public final static int SHARED_PICTURE_URL = 4;

    public final static int SHARED_VIDEO = 5;

    /**
     * Holds no copy; every getter reads the builder's current fields.
     */
    private Builder builder;

    public SharedContent(Builder builder) {
        this.builder = builder;
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public int getSharedType() {
        return builder.mSharedType;
    }

    public String getText() {
        return builder.text;
    }

    public LinkContent getLinkContent() {
        return builder.linkContent;
    }

    public VideoContent getVideoContent() {
        return builder.videoContent;
    }

    /**
     * Null until addPictureUrl receives a non-null item; the local picture list behaves the same
     * way.
     */
    public ArrayList<PictureUrlContent> getPictureUrlList() {
        return builder.pictureUrlList;
    }

    public ArrayList<PictureLocalContent> getPictureLocalList() {
        return builder.pictureLocalList;
    }

    public static class LinkContent {

        private String url;

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class PictureUrlContent {

        private String url;

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class PictureLocalContent {

        private String path;

        public void setPath(String path) {
            this.path = path;
        }

        public String getPath() {
            return this.path;
        }
    }

    public static class VideoContent {
        private String description;
        private String videoPath;

        public void setDescription(String description) {
            this.description = description;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public String getDescription() {
            return description;
        }

        public String getVideoPath() {
            return videoPath;
        }
    }

    public static class Builder {
        private String text;
        private LinkContent linkContent;
        private VideoContent videoContent;
        private ArrayList<PictureUrlContent> pictureUrlList;
        private ArrayList<PictureLocalContent> pictureLocalList;
        /**
         * Set by sharedApp, shareLink, addPictureUrl, addPictureLocal and addVideo; e.g.
         * addPictureUrl then addVideo yields SHARED_VIDEO while the URL list stays filled.
         */
        private int mSharedType;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * Sets only the type; no payload is attached.
         */
        public Builder sharedApp() {
            this.mSharedType = SHARED_APP;
            return this;
        }

        /**
         * A null link is stored as given and still switches the type to SHARED_LINK.
         */
        public Builder shareLink(LinkContent linkContent) {
            this.mSharedType = SHARED_LINK;
            this.linkContent = linkContent;
            return this;
        }

        public Builder addPictureUrl(PictureUrlContent pictureUrlContent) {
            // Null items are ignored without touching the type or creating the list.
            if (pictureUrlContent == null) {
                return this;
            }
            this.mSharedType = SHARED_PICTURE_URL;
            // Created lazily on the first item, so an unused list stays null.
            if (pictureUrlList == null) {
                pictureUrlList = new ArrayList<>();
            }
            pictureUrlList.add(pictureUrlContent);
            return this;
        }

        public Builder addPictureLocal(PictureLocalContent pictureLocalContent) {
            if (pictureLocalContent == null) {
                return this;
            }
            this.mSharedType = SHARED_PICTURE_PATH;
            if (pictureLocalList == null) {
                pictureLocalList = new ArrayList<>();
            }
            pictureLocalList.add(pictureLocalContent);
            return this;
        }

        /**
         * Replaces any earlier video and sets the type even when the argument is null.
         */
        public Builder addVideo(VideoContent videoContent) {
            this.mSharedType = SHARED_VIDEO;
            this.videoContent = videoContent;
            return this;
        }

        public SharedContent build() {
            return new SharedContent(this);
        }
    }
}
