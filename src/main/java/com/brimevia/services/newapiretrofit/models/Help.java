package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimevia.services.utils.GsonInstance;

import java.util.List;

/**
 * Help & Support section of the configs: the customer-care number, the support e-mail, the
 * FAQ, manual and terms links, and the release cycles offered as early access.
 */
public class Help implements Parcelable {
    private String customerCare;
    private String email;
    private String faq;
    private String manual;
    private String terms;
    private List<ReleaseData> releaseCycles;

    /**
     * Must read in writeToParcel's order: the five strings from customerCare to terms, then the
     * release cycles. A mismatch shifts every later field.
     */
    protected Help(Parcel in) {
        customerCare = in.readString();
        email = in.readString();
        faq = in.readString();
        manual = in.readString();
        terms = in.readString();
        // Paired with writeTypedList; a null list is written as such and read back as null.
        releaseCycles = in.createTypedArrayList(ReleaseData.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any of these strings may be null; writeString and readString carry null through.
        dest.writeString(customerCare);
        dest.writeString(email);
        dest.writeString(faq);
        dest.writeString(manual);
        dest.writeString(terms);
        dest.writeTypedList(releaseCycles);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Help> CREATOR = new Creator<Help>() {
        @Override
        public Help createFromParcel(Parcel in) {
            return new Help(in);
        }

        @Override
        public Help[] newArray(int size) {
            return new Help[size];
        }
    };

    public String getCustomerCare() {
        return customerCare;
    }

    public String getEmail() {
        return email;
    }

    public String getFaq() {
        return faq;
    }

    public String getManual() {
        return manual;
    }

    public String getTerms() {
        return terms;
    }

    public List<ReleaseData> getReleaseCycles() {
        return releaseCycles;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
