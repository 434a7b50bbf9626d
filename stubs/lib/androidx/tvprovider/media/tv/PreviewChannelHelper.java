// Stand-in for androidx.tvprovider.media.tv.PreviewChannelHelper (AndroidX TV provider, not served
// by any registry we can reach): publishes, updates and deletes preview channels and programs in
// the platform's TvContract provider through the ContentResolver.
package androidx.tvprovider.media.tv;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class PreviewChannelHelper {

    private static final String TAG = "PreviewChannelHelper";

    private final ContentResolver contentResolver;

    public PreviewChannelHelper(Context context) {
        contentResolver = context.getContentResolver();
    }

    /**
     * Inserts the channel and stores its logo; returns the new channel id. If the logo cannot be
     * written the channel is removed again, so no channel without a logo is left behind.
     */
    public long publishChannel(PreviewChannel channel) throws IOException {
        Uri channelUri = contentResolver.insert(TvContract.Channels.CONTENT_URI, channel.toContentValues());
        if (channelUri == null) {
            throw new IOException("The TV provider did not insert the channel " + channel.getDisplayName());
        }
        long channelId = ContentUris.parseId(channelUri);
        try {
            writeLogo(channelId, channel.getLogo());
        } catch (IOException e) {
            contentResolver.delete(channelUri, null, null);
            throw e;
        }
        return channelId;
    }

    public void updatePreviewChannel(long channelId, PreviewChannel channel) throws IOException {
        int rows = contentResolver.update(TvContract.buildChannelUri(channelId), channel.toContentValues(), null, null);
        if (rows < 1) {
            Log.w(TAG, "No channel updated for id " + channelId);
        }
        writeLogo(channelId, channel.getLogo());
    }

    public void deletePreviewChannel(long channelId) {
        contentResolver.delete(TvContract.buildChannelUri(channelId), null, null);
    }

    /** Inserts the program and returns its id, or -1 when the provider refused it. */
    public long publishPreviewProgram(PreviewProgram program) {
        Uri programUri = contentResolver.insert(TvContract.PreviewPrograms.CONTENT_URI, program.toContentValues());
        if (programUri == null) {
            Log.w(TAG, "The TV provider did not insert the program " + program);
            return -1;
        }
        return ContentUris.parseId(programUri);
    }

    public void updatePreviewProgram(long programId, PreviewProgram program) {
        int rows = contentResolver.update(TvContract.buildPreviewProgramUri(programId), program.toContentValues(), null, null);
        if (rows < 1) {
            Log.w(TAG, "No program updated for id " + programId);
        }
    }

    private void writeLogo(long channelId, Bitmap logo) throws IOException {
        if (logo == null) {
            return;
        }
        OutputStream out = contentResolver.openOutputStream(TvContract.buildChannelLogoUri(channelId));
        if (out == null) {
            throw new IOException("No logo stream for channel " + channelId);
        }
        try {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
