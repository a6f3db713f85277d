/*
 * Gathers a stream's description through its Builder and turns it into the MediaInfo that Casty's
 * player loads on the receiver. Each setter of the Builder writes straight into one MediaData
 * instance, and build hands that same instance back. Calling the builder after build therefore
 * still changes the object already returned. createMediaInfo copies the title, subtitle and image
 * URLs into MediaMetadata, and puts the URL, stream type and content type on the MediaInfo itself.
 */
package com.obvelix.lucky.cast;

import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

/**
 * What Casty sends to the receiver: the stream URL with its stream type (MediaInfo.STREAM_TYPE_*),
 * content type, media type (MediaMetadata.MEDIA_TYPE_*), title, subtitle and images.
 */
public class MediaData {

    private final String url;
    /**
     * Stream and media types stay 0 when the builder never sets them.
     */
    private int streamType;
    private String contentType;
    private int mediaType;
    private String title;
    private String subtitle;
    private final List<String> imageUrls = new ArrayList<>();

    private MediaData(String url) {
        this.url = url;
    }

    /**
     * Package-private, so only code in this package, such as Casty's player, builds the receiver's
     * MediaInfo.
     */
    MediaInfo createMediaInfo() {
        MediaMetadata metadata = new MediaMetadata(mediaType);
        // A null title or subtitle is left out of the metadata instead of being stored as null.
        if (title != null) metadata.putString(MediaMetadata.KEY_TITLE, title);
        if (subtitle != null) metadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle);
        // Images are added in the order addPhotoUrl received them.
        for (String imageUrl : imageUrls) metadata.addImage(new WebImage(Uri.parse(imageUrl)));
        return new MediaInfo.Builder(url)
                .setStreamType(streamType)
                .setContentType(contentType)
                .setMetadata(metadata)
                .build();
    }

    public static class Builder {

        private final MediaData mediaData;

        public Builder(String url) {
            mediaData = new MediaData(url);
        }

        public Builder setStreamType(int streamType) {
            mediaData.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            mediaData.contentType = contentType;
            return this;
        }

        public Builder setMediaType(int mediaType) {
            mediaData.mediaType = mediaType;
            return this;
        }

        public Builder setTitle(String title) {
            mediaData.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            mediaData.subtitle = subtitle;
            return this;
        }

        public Builder addPhotoUrl(String photoUrl) {
            // Null photo URLs are dropped here, so createMediaInfo never parses a null.
            if (photoUrl != null) mediaData.imageUrls.add(photoUrl);
            return this;
        }

        /**
         * Returns the instance being built, not a copy.
         */
        public MediaData build() {
            return mediaData;
        }
    }
}
