package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;

/**
 * The box's default locale.
 */
public class CustomLocale {

    /**
     * The annotations fix the snake_case keys apart from the Java names, so setISO3Language and
     * the fields can be renamed without changing the JSON. Every field stays null until its setter
     * runs.
     */
    @SerializedName("language")
    private String language;
    @SerializedName("iso3_language")
    private String iso3Language;
    @SerializedName("country")
    private String country;
    @SerializedName("display_country")
    private String displayCountry;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("display_language")
    private String displayLanguage;
    @SerializedName("language_tag")
    private String languageTag;

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setISO3Language(String iso3Language) {
        this.iso3Language = iso3Language;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDisplayCountry(String displayCountry) {
        this.displayCountry = displayCountry;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayLanguage(String displayLanguage) {
        this.displayLanguage = displayLanguage;
    }

    public void setLanguageTag(String languageTag) {
        this.languageTag = languageTag;
    }
}
