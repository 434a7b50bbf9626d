package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

import java.util.List;

/**
 * UI part of the bootstrap: the help videos, and whether they are also published as a TV
 * channel through the channels API.
 */
public class UiData {
    private List<HelpVideo> helpVideos;
    private boolean showViaChannelsApi;

    /**
     * Null when the bootstrap has no helpVideos key. A missing showViaChannelsApi reads as false.
     */
    public List<HelpVideo> getHelpVideos() {
        return helpVideos;
    }

    public boolean isShowViaChannelsApi() {
        return showViaChannelsApi;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
