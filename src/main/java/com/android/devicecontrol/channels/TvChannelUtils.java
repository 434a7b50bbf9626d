package com.android.devicecontrol.channels;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.tvprovider.media.tv.PreviewChannel;
import androidx.tvprovider.media.tv.PreviewChannelHelper;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;

import com.android.devicecontrol.R;
import com.android.devicecontrol.channels.rom.TvMediaCollection;
import com.android.devicecontrol.channels.rom.TvMediaMetaData;
import com.android.devicecontrol.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TvChannelUtils {

    private static final String TAG = "TvChannelUtils";
    private PreviewChannelHelper previewChannelHelper;
    private String host;

    public TvChannelUtils(Context context) {
        // Initialise a channel helper for the preview channels
        this.previewChannelHelper = new PreviewChannelHelper(context);

        //URI for the channel host
        this.host = context.getString(R.string.channel_host);
    }

    private Uri resourceUri(Resources res, int resourceId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(res.getResourcePackageName(resourceId))
                .appendPath(res.getResourceTypeName(resourceId))
                .appendPath(res.getResourceEntryName(resourceId))
                .build();
    }

    /**
     * Checks if a preview channel for the given collection already exists
     *
     * @param tvMediaCollection ChannelData obtained from the TvMediaCollection
     * @return Channel if channel exists, otherwise null
     */
    private PreviewChannel checkIfExists(Context context, TvMediaCollection tvMediaCollection) {
        // Get all channels matching the collection
        List<PreviewChannel> myChannels = getAllChannels(context, tvMediaCollection);

        for (PreviewChannel channel : myChannels) {
            // Among the channels matching by title, the first one whose internal provider id
            // equals the collection id is returned.
            if (channel.getInternalProviderId().equals(tvMediaCollection.id)) {
                return channel;
            }
        }

        return null;
    }

    /**
     * Query all channels whose display name matches the collection title and return them in a list
     *
     * @return List of channels
     */
    public List<PreviewChannel> getAllChannels(Context context, TvMediaCollection tvMediaCollection) {
        // Get all channel
        Uri uri = TvContractCompat.Channels.CONTENT_URI;
        // No selection is given, so no rows are filtered by the query.
        final String[] projection = PreviewChannel.Columns.PROJECTION;
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        // Return a list of PreviewChannels
        List<PreviewChannel> channels = new ArrayList<>();

        Log.i(TAG, "Collection id: : " + tvMediaCollection.id);
        // There is at least one channel
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Indexes 5 and 3 follow the order of PreviewChannel.Columns.PROJECTION; rows with
                // a null value at 5 are skipped and the rest are matched by display name.
                if (cursor.getString(5) != null &&
                        cursor.getString(3).equals(tvMediaCollection.title)) {
                    PreviewChannel previewChannel = PreviewChannel.fromCursor(cursor);
                    Log.i(TAG, "previewChannel= : " + previewChannel.getDisplayName());
                    channels.add(previewChannel);
                }
            } while (cursor.moveToNext());
        }
        // Closed whether or not any row was read.
        if (cursor != null) {
            cursor.close();
        }

        return channels;
    }

    /**
     * Remove the channel from the content provider
     *
     * @param context           Activity context
     * @param tvMediaCollection ChannelData obtained from the TvMediaCollection
     */
    public void removeChannel(Context context, TvMediaCollection tvMediaCollection) {
        // Get all channel
        List<PreviewChannel> myChannels = getAllChannels(context, tvMediaCollection);

        // Deletes every channel matching both the title and the id, including duplicates, together
        // with their programs.
        if (myChannels != null && myChannels.size() > 0) {
            for (PreviewChannel channel : myChannels) {
                if (channel.getInternalProviderId().equals(tvMediaCollection.id)) {
                    Log.i(TAG, "Removing channel= " + channel.getId());
                    // Remove the channel whose ID corresponds
                    previewChannelHelper.deletePreviewChannel(channel.getId());
                    // Remove all the programs associated with this channel
                    Log.i(TAG, "Removing programs associated with channel= " + channel.getId());
                    final Uri relatedProgramUri = TvContractCompat.buildPreviewProgramsUriForChannel(channel.getId());
                    context.getContentResolver().delete(relatedProgramUri, null, null);
                }
            }
        }
    }

    /**
     * Insert or Update data on the preview channel
     *
     * @param context           Activity context
     * @param tvMediaCollection tvMediaCollection obtained from API
     */
    public void insertOrUpdateChannel(Context context, TvMediaCollection tvMediaCollection, List<TvMediaMetaData> tvMediaMetaDataList) {
        PreviewChannel previewChannel = checkIfExists(context, tvMediaCollection);

        // Remains -1 only if publishing throws, and then nothing more is done.
        long channelId = -1;

        StringBuilder channelUri = new StringBuilder();
        channelUri.append("https://");
        channelUri.append(host);
        channelUri.append("/");
        channelUri.append("channel");
        channelUri.append("/");
        channelUri.append(tvMediaCollection.id);

        Log.i(TAG, "Channel uri= " + channelUri.toString());

        Uri appLinkIntentUri = Uri.parse(channelUri.toString());

        // An existing channel's builder starts from its current values, so fields not set below
        // are kept.
        PreviewChannel.Builder builder = previewChannel == null
                ? new PreviewChannel.Builder()
                : new PreviewChannel.Builder(previewChannel);

        // Add channel logo as a bitmap
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_channel5);

        PreviewChannel updatedChannel = builder
                .setInternalProviderId(tvMediaCollection.id)
                .setLogo(logo)
                .setAppLinkIntentUri(appLinkIntentUri)
                .setDisplayName(tvMediaCollection.title)
                .setDescription(tvMediaCollection.description)
                .build();

        // Failures are printed; a failed insert leaves no channel for the programs, so it ends here.
        if (previewChannel == null) {
            // Insert new channel
            try {
                channelId = previewChannelHelper.publishChannel(updatedChannel);
                Log.i(TAG, "Published channel= " + channelId);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        } else {
            // Channel has already been created, update it
            channelId = previewChannel.getId();
            try {
                previewChannelHelper.updatePreviewChannel(previewChannel.getId(), updatedChannel);
                Log.i(TAG, "Updated channel= " + channelId);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Tell Android system to show this channel
        TvContractCompat.requestChannelBrowsable(context, channelId);

        // Get preview programs related to this channel
        List<PreviewProgram> programs = getPreviewPrograms(context, channelId);

        // Update or Insert new preview program
        for (TvMediaMetaData tvMediaMetaData : tvMediaMetaDataList) {

            // Each item is matched to an existing program by content id; with no match, null makes
            // it an insert.
            if (!programs.isEmpty()) {
                PreviewProgram previewProgramToUpdate = null;
                // Channel data already exists, attempt to update it

                for (PreviewProgram program : programs) {
                    if (program.getContentId().equals(tvMediaMetaData.id)) {
                        previewProgramToUpdate = program;
                        break;
                    }
                }

                updateOrInsertPrograms(context, previewProgramToUpdate, channelId, tvMediaMetaData);

            } else {
                updateOrInsertPrograms(context, null, channelId, tvMediaMetaData);
            }
        }
    }

    /**
     * Add preview programs to the preview channel
     *
     * @param context                 Activity context
     * @param previewProgramToUpdate  Preview program to be update if not null
     * @param channelId               ID of the preview channel
     * @param tvMediaCollectionProgram Content information obtained from the API
     */
    private void updateOrInsertPrograms(Context context,
                                        PreviewProgram previewProgramToUpdate,
                                        long channelId,
                                        TvMediaMetaData tvMediaCollectionProgram) {

        // Copying the existing program keeps fields not set below.
        PreviewProgram.Builder builder = previewProgramToUpdate != null
                ? new PreviewProgram.Builder(previewProgramToUpdate)
                : new PreviewProgram.Builder();

        // Intent URI of the program
        StringBuilder programUri = new StringBuilder();
        programUri.append("https://");
        programUri.append(host);
        programUri.append("/");
        programUri.append("program");
        programUri.append("/");
        programUri.append(tvMediaCollectionProgram.id);

        // Create preview program with new data
        PreviewProgram updatedProgram = builder
                .setChannelId(channelId)
                .setTitle(tvMediaCollectionProgram.title)
                .setContentId(tvMediaCollectionProgram.id)
                .setType(TvContractCompat.PreviewPrograms.TYPE_MOVIE)
                .setBrowsable(true)
                .setPosterArtUri(Uri.parse(tvMediaCollectionProgram.thumbnailUrl))
                .setIntentUri(Uri.parse(programUri.toString()))
                .build();

        Log.i(TAG, "Program: " + updatedProgram.toString());

        if (previewProgramToUpdate != null) {
            // Update existing preview program
            previewChannelHelper.updatePreviewProgram(previewProgramToUpdate.getId(), updatedProgram);
            Log.i(TAG, "Program updated");
        } else {
            // Insert new preview program
            previewChannelHelper.publishPreviewProgram(updatedProgram);
            Log.i(TAG, "Program inserted");
        }
    }

    /**
     * Get all the preview programs associated with the preview channel
     *
     * @param context   Activity context
     * @param channelId ID of the preview channel
     * @return List of PreviewPrograms
     */
    private List<PreviewProgram> getPreviewPrograms(Context context, long channelId) {
        // All preview programs are queried and filtered by channel id in memory.
        String[] projection = PreviewProgram.PROJECTION;

        final Uri uri = TvContractCompat.PreviewPrograms.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        List<PreviewProgram> programs = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                PreviewProgram program = PreviewProgram.fromCursor(cursor);
                if (channelId == program.getChannelId()) {
                    programs.add(program);
                }
            } while (cursor.moveToNext());
        }
        // Closed whether or not any row was read.
        if (cursor != null) {
            cursor.close();
        }

        return programs;
    }
}
