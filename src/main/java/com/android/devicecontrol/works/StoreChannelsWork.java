/*
 * Rebuilds one home-screen channel from a list of help videos, keeping the local channel database
 * and the TV provider channel in step. enqueueRequest puts the video list and a flag in static
 * fields, not in input data, then schedules the worker as unique work with no constraints. Each
 * run first deletes the stored channel record and all stored video metadata. Then it either writes
 * the new channel and its videos and has TvChannelUtils insert or update the channel, or, with
 * nothing to show, has TvChannelUtils remove the previously stored channel. Both branches clear
 * the static inputs afterwards.
 */
package com.android.devicecontrol.works;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.R;
import com.android.devicecontrol.channels.TvChannelUtils;
import com.android.devicecontrol.channels.rom.ChannelsDatabase;
import com.android.devicecontrol.channels.rom.TvMediaCollection;
import com.android.devicecontrol.channels.rom.TvMediaMetaData;
import com.brimevia.services.newapiretrofit.models.HelpVideo;
import com.brimevia.services.utils.Log;

import java.util.List;

public class StoreChannelsWork extends Worker {

    public static final String TAG = "StoreChannelsWork";
    /**
     * Static, so it lasts only as long as the process. A run after a process restart sees null
     * here and false for the flag, and takes the removal branch.
     */
    private static List<HelpVideo> helpVideoList;
    private static boolean showViaChannelsApi;
    ChannelsDatabase database;
    /**
     * First set by deleteChannels to the record found before deletion. The removal branch uses
     * that deleted record; storeVideosInChannel replaces it with the new one.
     */
    TvMediaCollection tvMediaCollection;

    public static void enqueueRequest(String tag, List<HelpVideo> helpVideos, boolean viaChannelsApi) {
        // Each call overwrites any earlier values. Under the same tag, REPLACE also cancels the
        // earlier request, so only the latest list is stored.
        helpVideoList = helpVideos;
        showViaChannelsApi = viaChannelsApi;

        Constraints constraints = new Constraints.Builder()
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(StoreChannelsWork.class)
                .setConstraints(constraints)
                .build();
        WorkManager.getInstance(DeviceControl.getInstance()).enqueueUniqueWork(tag,
                ExistingWorkPolicy.REPLACE, request);
    }

    public StoreChannelsWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        database = ChannelsDatabase.getInstance(DeviceControl.getInstance());
        // Must run first, because it loads the previous record that the removal branch needs.
        deleteChannels();

        Log.i(TAG, "showViaChannelsApi=" + showViaChannelsApi);
        if (showViaChannelsApi && helpVideoList != null && !helpVideoList.isEmpty()) {
            Log.i(TAG, "has help videos, preparing home channel...");
            storeVideosInChannel(helpVideoList);
            helpVideoList = null;
            showViaChannelsApi = false;
        } else if (tvMediaCollection != null) {
            Log.i(TAG, "Delete content from default channel in tv provider");
            new TvChannelUtils(DeviceControl.getInstance()).removeChannel(DeviceControl.getInstance(), tvMediaCollection);
            helpVideoList = null;
            showViaChannelsApi = false;
        }
        database.close();
        return Result.success();
    }

    private void deleteChannels() {
        // The channel_name string resource serves as the record id, so there is at most one such
        // channel.
        tvMediaCollection = database.tvMediaCollectionDAO().getById(DeviceControl.getInstance().getResources().getString(R.string.channel_name));
        if (tvMediaCollection != null) {
            Log.i(TAG, "Delete previous channel if found...");
            database.tvMediaCollectionDAO().delete(tvMediaCollection);

            Log.i(TAG, "Delete channel content if found...");
            // deleteAll clears metadata for every collection, not only this channel.
            database.tvMediaMetaDataDAO().deleteAll();
        }
    }

    private void storeVideosInChannel(List<HelpVideo> videos) {
        Resources resources = DeviceControl.getInstance().getResources();
        tvMediaCollection = new TvMediaCollection();
        tvMediaCollection.id = resources.getString(R.string.channel_name);
        tvMediaCollection.title = resources.getString(R.string.channel_title);
        tvMediaCollection.description = resources.getString(R.string.channel_description);

        // Each video becomes one metadata row, linked to the channel by collectionId.
        TvMediaMetaData[] tvMediaMetaData = new TvMediaMetaData[videos.size()];
        for (int i = 0; i < videos.size(); i++) {
            TvMediaMetaData data = new TvMediaMetaData();
            HelpVideo helpVideo = videos.get(i);
            data.id = helpVideo.getId();
            data.collectionId = tvMediaCollection.id;
            data.title = helpVideo.getName();
            data.contentUrl = helpVideo.getUrl();
            data.thumbnailUrl = helpVideo.getThumbnailUrl();
            tvMediaMetaData[i] = data;
        }

        Log.i(TAG, "Inserting new channel and its content...");
        database.tvMediaCollectionDAO().insert(tvMediaCollection);
        database.tvMediaMetaDataDAO().insertAll(tvMediaMetaData);

        Log.i(TAG, "Creating channel...");
        // Passes the rows read back from the database by collection id, not the array built above.
        new TvChannelUtils(DeviceControl.getInstance()).insertOrUpdateChannel(DeviceControl.getInstance(), tvMediaCollection, database.tvMediaMetaDataDAO().getByCollectionId(tvMediaCollection.id));
        database.close();
    }
}
