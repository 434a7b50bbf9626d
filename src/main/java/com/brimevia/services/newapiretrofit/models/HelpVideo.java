package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

/**
 * One help video: shown in the video section and published in the TV channel.
 */
public class HelpVideo {
    /**
     * There are no setters; Gson fills these fields. A missing key leaves its field null, so check
     * url and thumbnailUrl before use.
     */
    private String id;
    private String name;
    private String url;
    private String thumbnailUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
