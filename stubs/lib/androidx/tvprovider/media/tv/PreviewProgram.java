// Stand-in for androidx.tvprovider.media.tv.PreviewProgram (AndroidX TV provider, not served by any
// registry we can reach): a row of the platform's TvContract.PreviewPrograms table, with the
// members the app calls.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

public final class PreviewProgram {

    public static final String[] PROJECTION = {
            TvContract.PreviewPrograms._ID,
            TvContract.PreviewPrograms.COLUMN_CHANNEL_ID,
            TvContract.PreviewPrograms.COLUMN_TITLE,
            TvContract.PreviewPrograms.COLUMN_CONTENT_ID,
            TvContract.PreviewPrograms.COLUMN_TYPE,
            TvContract.PreviewPrograms.COLUMN_BROWSABLE,
            TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI,
            TvContract.PreviewPrograms.COLUMN_INTENT_URI
    };

    private final long id;
    private final long channelId;
    private final String title;
    private final String contentId;
    private final int type;
    private final boolean browsable;
    private final Uri posterArtUri;
    private final Uri intentUri;

    private PreviewProgram(Builder builder) {
        id = builder.id;
        channelId = builder.channelId;
        title = builder.title;
        contentId = builder.contentId;
        type = builder.type;
        browsable = builder.browsable;
        posterArtUri = builder.posterArtUri;
        intentUri = builder.intentUri;
    }

    public long getId() {
        return id;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getContentId() {
        return contentId;
    }

    ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
        values.put(TvContract.PreviewPrograms.COLUMN_TITLE, title);
        values.put(TvContract.PreviewPrograms.COLUMN_CONTENT_ID, contentId);
        values.put(TvContract.PreviewPrograms.COLUMN_TYPE, type);
        values.put(TvContract.PreviewPrograms.COLUMN_BROWSABLE, browsable ? 1 : 0);
        values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI,
                posterArtUri == null ? null : posterArtUri.toString());
        values.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI,
                intentUri == null ? null : intentUri.toString());
        return values;
    }

    /** Reads a row queried with {@link #PROJECTION} (or any projection naming these columns). */
    public static PreviewProgram fromCursor(Cursor cursor) {
        Builder builder = new Builder();
        int index = cursor.getColumnIndex(TvContract.PreviewPrograms._ID);
        if (index >= 0 && !cursor.isNull(index)) {
            builder.id = cursor.getLong(index);
        }
        index = cursor.getColumnIndex(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID);
        if (index >= 0 && !cursor.isNull(index)) {
            builder.channelId = cursor.getLong(index);
        }
        index = cursor.getColumnIndex(TvContract.PreviewPrograms.COLUMN_TYPE);
        if (index >= 0 && !cursor.isNull(index)) {
            builder.type = cursor.getInt(index);
        }
        index = cursor.getColumnIndex(TvContract.PreviewPrograms.COLUMN_BROWSABLE);
        if (index >= 0 && !cursor.isNull(index)) {
            builder.browsable = cursor.getInt(index) == 1;
        }
        builder.title = string(cursor, TvContract.PreviewPrograms.COLUMN_TITLE);
        builder.contentId = string(cursor, TvContract.PreviewPrograms.COLUMN_CONTENT_ID);
        String poster = string(cursor, TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI);
        builder.posterArtUri = poster == null ? null : Uri.parse(poster);
        String intent = string(cursor, TvContract.PreviewPrograms.COLUMN_INTENT_URI);
        builder.intentUri = intent == null ? null : Uri.parse(intent);
        return builder.build();
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    @Override
    public String toString() {
        return "PreviewProgram{id=" + id + ", channelId=" + channelId + ", title=" + title
                + ", contentId=" + contentId + ", type=" + type + ", browsable=" + browsable
                + ", posterArtUri=" + posterArtUri + ", intentUri=" + intentUri + "}";
    }

    public static final class Builder {
        private long id = -1;
        private long channelId = -1;
        private String title;
        private String contentId;
        private int type;
        private boolean browsable;
        private Uri posterArtUri;
        private Uri intentUri;

        public Builder() {
        }

        /** Starts from the values of an existing program. */
        public Builder(PreviewProgram other) {
            id = other.id;
            channelId = other.channelId;
            title = other.title;
            contentId = other.contentId;
            type = other.type;
            browsable = other.browsable;
            posterArtUri = other.posterArtUri;
            intentUri = other.intentUri;
        }

        public Builder setChannelId(long channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentId(String contentId) {
            this.contentId = contentId;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setBrowsable(boolean browsable) {
            this.browsable = browsable;
            return this;
        }

        public Builder setPosterArtUri(Uri posterArtUri) {
            this.posterArtUri = posterArtUri;
            return this;
        }

        public Builder setIntentUri(Uri intentUri) {
            this.intentUri = intentUri;
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(this);
        }
    }
}
