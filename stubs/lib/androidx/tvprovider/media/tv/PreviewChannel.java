// Stand-in for androidx.tvprovider.media.tv.PreviewChannel (AndroidX TV provider, not served by any
// registry we can reach): a preview channel row of the platform's TvContract.Channels table, with
// the members the app calls.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import android.net.Uri;

public final class PreviewChannel {

    private final long id;
    private final String displayName;
    private final String description;
    private final Uri appLinkIntentUri;
    private final String internalProviderId;
    private final Bitmap logo;

    private PreviewChannel(Builder builder) {
        id = builder.id;
        displayName = builder.displayName;
        description = builder.description;
        appLinkIntentUri = builder.appLinkIntentUri;
        internalProviderId = builder.internalProviderId;
        logo = builder.logo;
    }

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getInternalProviderId() {
        return internalProviderId;
    }

    /**
     * A channel read through fromCursor carries no logo in this stub, so this gives null;
     * AndroidX's getLogo(Context) instead loads the logo from the channel's logo URI in the TV
     * provider.
     */
    Bitmap getLogo() {
        return logo;
    }

    /** The columns written to the provider; the logo goes to the channel's logo file instead. */
    ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW);
        values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
        values.put(TvContract.Channels.COLUMN_DESCRIPTION, description);
        values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI,
                appLinkIntentUri == null ? null : appLinkIntentUri.toString());
        values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, internalProviderId);
        return values;
    }

    /** Reads a row queried with {@link Columns#PROJECTION} (or any projection naming these columns). */
    public static PreviewChannel fromCursor(Cursor cursor) {
        Builder builder = new Builder();
        int index = cursor.getColumnIndex(TvContract.Channels._ID);
        if (index >= 0 && !cursor.isNull(index)) {
            builder.id = cursor.getLong(index);
        }
        builder.displayName = string(cursor, TvContract.Channels.COLUMN_DISPLAY_NAME);
        builder.description = string(cursor, TvContract.Channels.COLUMN_DESCRIPTION);
        String link = string(cursor, TvContract.Channels.COLUMN_APP_LINK_INTENT_URI);
        builder.appLinkIntentUri = link == null ? null : Uri.parse(link);
        builder.internalProviderId = string(cursor, TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID);
        return builder.build();
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    public static final class Columns {
        /** Callers read index 3 as the display name and index 5 as the app link. */
        public static final String[] PROJECTION = {
                TvContract.Channels._ID,
                TvContract.Channels.COLUMN_PACKAGE_NAME,
                TvContract.Channels.COLUMN_TYPE,
                TvContract.Channels.COLUMN_DISPLAY_NAME,
                TvContract.Channels.COLUMN_DESCRIPTION,
                TvContract.Channels.COLUMN_APP_LINK_INTENT_URI,
                TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID
        };

        private Columns() {
        }
    }

    public static final class Builder {
        private long id = -1;
        private String displayName;
        private String description;
        private Uri appLinkIntentUri;
        private String internalProviderId;
        private Bitmap logo;

        public Builder() {
        }

        /** Starts from the values of an existing channel. */
        public Builder(PreviewChannel other) {
            id = other.id;
            displayName = other.displayName;
            description = other.description;
            appLinkIntentUri = other.appLinkIntentUri;
            internalProviderId = other.internalProviderId;
            logo = other.logo;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setAppLinkIntentUri(Uri appLinkIntentUri) {
            this.appLinkIntentUri = appLinkIntentUri;
            return this;
        }

        public Builder setInternalProviderId(String internalProviderId) {
            this.internalProviderId = internalProviderId;
            return this;
        }

        public Builder setLogo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        public PreviewChannel build() {
            return new PreviewChannel(this);
        }
    }
}
