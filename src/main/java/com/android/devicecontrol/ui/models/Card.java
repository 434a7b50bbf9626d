/*
 * Holds what the help screens need to draw and act on one card: display text, image references,
 * dialog texts, and int codes for which card it is (cardInfo), how it is shown (cardType) and
 * which group it belongs to (category). Gson fills the annotated fields from the JSON keys title,
 * localImageResource, card, source and subtitle, and the constructors cover the ways cards are
 * built in code. Cards cross Android components as Parcels: the Parcel constructor reads values
 * back in exactly the order writeToParcel writes them.
 */
package com.android.devicecontrol.ui.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Model class for Card for the UI.
 */


public class Card implements Parcelable {

    /**
     * Values for cardInfo; MainHelpSupportPresenter checks CARD_DEVICE_INFO to send a privacy card
     * to the device-info screen instead of settings.
     */
    public static final int CARD_CONTACTS_CALL = 0;
    public static final int CARD_CONTACTS_EMAIL = 1;
    public static final int CARD_INFO_FAQ = 2;
    public static final int CARD_INFO_MANUAL = 3;
    public static final int CARD_TERMS_CONDITIONS = 4;
    public static final int CARD_VIDEO = 5;
    public static final int CARD_DEVICE_STATUS = 6;
    public static final int CARD_APP_USAGE = 7;
    public static final int CARD_DEVICE_INFO = 8;
    public static final int CARD_UNLOCK = 9;
    /**
     * Factory the platform looks up by the name CREATOR to rebuild cards from a Parcel; it
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
    /**
     * Values for cardType; the click handler branches on EASY_ACCESS and VIDEO and handles every
     * other value, DEFAULT included, by category.
     */
    public static final int CARD_TYPE_DEFAULT = 0;
    public static final int CARD_TYPE_EASY_ACCESS = 1;
    public static final int CARD_TYPE_VIDEO = 2;

    /**
     * Values for category; these reuse 0 to 5 like the other constant groups, so a number means
     * something only in the field that holds it.
     */
    public static final int CATEGORY_CONTACTS = 0;
    public static final int CATEGORY_EARLY_ACCESS = 1;
    public static final int CATEGORY_INFO = 2;
    public static final int CATEGORY_TERMS_AND_CONDITIONS = 3;
    public static final int CATEGORY_VIDEO_TUTORIALS = 4;
    public static final int CATEGORY_PRIVACY = 5;

    /**
     * The JSON keys named here, not the field names, are what Gson matches, so fields can be
     * renamed without changing the JSON format.
     */
    @SerializedName("title")
    public String title;
    @SerializedName("localImageResource")
    public String drawableResource;
    /**
     * Crosses a Parcel as one byte: 1 for true, 0 for false.
     */
    public boolean isSelected;
    @SerializedName("card")
    public String urlCardImage;
    @SerializedName("source")
    public String source;
    public String dialogTitle;
    public String dialogSubtitle1;
    public String dialogSubtitle2;
    /**
     * The presenter treats -1 as a card selected in the UI only; any other value is sent to the
     * repository as a release cycle.
     */
    public int id;
    @SerializedName("subtitle")
    public String subTitle;
    public int category;
    public int cardType;
    public int cardInfo;
    /**
     * clearTitle is written to Parcels; qrCodeValue and pairedCode are not. pairedCode is set by
     * the presenter once the pairing-code request answers.
     */
    public String clearTitle;
    public String qrCodeValue;
    public String pairedCode;

    public Card(int cardType) {

    }

    /**
     * Sets four fields; the rest keep Java defaults (null, 0, false), so id is 0, not -1.
     */
    public Card(int cardType, String title, String resourceId, int category) {
        this.title = title;
        this.drawableResource = resourceId;
        this.cardType = cardType;
        this.category = category;
    }

    /**
     * cardType and category stay 0, which read as CARD_TYPE_DEFAULT and CATEGORY_CONTACTS.
     */
    public Card(String title, String resourceId) {
        this.title = title;
        this.drawableResource = resourceId;
    }

    public Card(String title, String resourceId, boolean isSelected,
                String dialogTitle, String dialogSubtitle1,
                String dialogSubtitle2, int category, String subTitle) {
        this.title = title;
        this.drawableResource = resourceId;
        this.isSelected = isSelected;
        this.dialogTitle = dialogTitle;
        this.dialogSubtitle1 = dialogSubtitle1;
        this.dialogSubtitle2 = dialogSubtitle2;
        this.category = category;
        this.subTitle = subTitle;

    }

    public Card(int cardType, String title, String resourceId, String dialogTitle, String dialogSubtitle1,
                String dialogSubtitle2, int category, int cardInfo) {
        this.title = title;
        this.drawableResource = resourceId;
        this.dialogTitle = dialogTitle;
        this.dialogSubtitle1 = dialogSubtitle1;
        this.dialogSubtitle2 = dialogSubtitle2;
        this.category = category;
        this.cardType = cardType;
        this.cardInfo = cardInfo;
    }

    public Card(int cardType, String title, String resourceId, int category, int cardInfo) {
        this.title = title;
        this.drawableResource = resourceId;
        this.category = category;
        this.cardType = cardType;
        this.cardInfo = cardInfo;
    }

    /**
     * Argument order is source then card; card is stored in urlCardImage, the field filled from
     * the JSON key "card".
     */
    public Card(int cardType, String title, String resourceId, String source, String card, int category, int cardInfo) {
        this.title = title;
        this.drawableResource = resourceId;
        this.category = category;
        this.cardType = cardType;
        this.cardInfo = cardInfo;
        this.urlCardImage = card;
        this.source = source;
    }

    /**
     * Must read in the same order writeToParcel writes; inserting a value on one side only shifts
     * every later value.
     */
    protected Card(Parcel in) {
        title = in.readString();
        drawableResource = in.readString();
        isSelected = in.readByte() != 0;
        dialogTitle = in.readString();
        dialogSubtitle1 = in.readString();
        dialogSubtitle2 = in.readString();
        urlCardImage = in.readString();
        source = in.readString();
        subTitle = in.readString();
        clearTitle = in.readString();
        cardInfo = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eleven values are written. id, category, cardType, qrCodeValue and pairedCode are not,
        // so a card rebuilt from a Parcel has 0 in those ints and null in those strings.
        dest.writeString(title);
        dest.writeString(drawableResource);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(dialogTitle);
        dest.writeString(dialogSubtitle1);
        dest.writeString(dialogSubtitle2);
        dest.writeString(urlCardImage);
        dest.writeString(source);
        dest.writeString(subTitle);
        dest.writeString(clearTitle);
        dest.writeInt(cardInfo);
    }

    @Override
    public String toString() {
        // Prints all sixteen instance fields, including the ones a Parcel does not carry.
        return "Card{" +
                "title='" + title + '\'' +
                ", drawableResource='" + drawableResource + '\'' +
                ", isSelected=" + isSelected +
                ", urlCardImage='" + urlCardImage + '\'' +
                ", source='" + source + '\'' +
                ", dialogTitle='" + dialogTitle + '\'' +
                ", dialogSubtitle1='" + dialogSubtitle1 + '\'' +
                ", dialogSubtitle2='" + dialogSubtitle2 + '\'' +
                ", id=" + id +
                ", subTitle='" + subTitle + '\'' +
                ", category=" + category +
                ", cardType=" + cardType +
                ", cardInfo=" + cardInfo +
                ", clearTitle='" + clearTitle + '\'' +
                ", qrCodeValue='" + qrCodeValue + '\'' +
                ", pairedCode='" + pairedCode + '\'' +
                '}';
    }

    /**
     * Source-retention marker annotations with no members; they are dropped at compile time and do
     * not restrict the values stored.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CardType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CardCategories {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CardInfo {
    }
}
