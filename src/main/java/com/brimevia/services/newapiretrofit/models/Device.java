/*
 * Carries a set of integer, boolean and string values as a Parcelable, and as JSON via the shared
 * Gson. Fields have no @SerializedName, so their names are the JSON keys. The Parcel constructor
 * must read the fields in the exact order writeToParcel writes them.
 */
package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimevia.services.utils.GsonInstance;

public class Device implements Parcelable {
	int releaseCycle;
	String releaseCycleLabel;
	/**
	 * The parcel order differs from this declaration order: it writes debugMode before isDebugging
	 * and handshake before isConsented. Only the order in writeToParcel and the constructor
	 * matters, and the two must stay identical.
	 */
	boolean isLocked;
	boolean isDebugging;
	String debugMode;
	String integrationId;
	String provisionId;
	String uuid;
	boolean isConsented;

	int handshake;
	String notificationId;

	public Device() {
	}

	protected Device(Parcel in) {
		releaseCycle = in.readInt();
		releaseCycleLabel = in.readString();
		// Booleans are stored as a byte, 1 or 0, and any nonzero byte reads back as true.
		isLocked = in.readByte() != 0;
		debugMode = in.readString();
		isDebugging = in.readByte() != 0;
		integrationId = in.readString();
		provisionId = in.readString();
		uuid = in.readString();
		handshake = in.readInt();
		isConsented = in.readByte() != 0;
		notificationId = in.readString();
	}

	public int getHandshake() {
		return handshake;
	}

	public void setHandshake(int handshake) {
		this.handshake = handshake;
	}

	public int getReleaseCycle() {
		return releaseCycle;
	}

	public void setReleaseCycle(int releaseCycle) {
		this.releaseCycle = releaseCycle;
	}

	public String getReleaseCycleLabel() {
		return releaseCycleLabel;
	}

	public void setReleaseCycleLabel(String releaseCycleLabel) {
		this.releaseCycleLabel = releaseCycleLabel;
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	public String getDebugMode() {
		return debugMode;
	}

	public void setDebugMode(String debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isDebugging() {
		return isDebugging;
	}

	public void setDebugging(boolean isDebugging) {
		this.isDebugging = isDebugging;
	}

	public String getIntegrationId() {
		return integrationId;
	}

	public void setIntegrationId(String integrationId) {
		this.integrationId = integrationId;
	}

	public String getProvisionId() {
		return provisionId;
	}

	public void setProvisionId(String provisionId) {
		this.provisionId = provisionId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * isConsent/setConsent and isConsented/setConsented read and write the same isConsented field,
	 * so each pair sees the other's changes.
	 */
	public boolean isConsent() {
		return isConsented;
	}

	public void setConsent(boolean consent) {
		isConsented = consent;
	}

	public boolean isConsented() {
		return isConsented;
	}

	public void setConsented(boolean consented) {
		isConsented = consented;
	}

	public String getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	@Override
	public String toString() {
		// Gson writes isConsented under the key isConsented, taken from the field name, not from
		// either getter.
		return GsonInstance.getInstance().getGson().toJson(this);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(releaseCycle);
		dest.writeString(releaseCycleLabel);
		dest.writeByte((byte) (isLocked ? 1 : 0));
		dest.writeString(debugMode);
		dest.writeByte((byte) (isDebugging ? 1 : 0));
		dest.writeString(integrationId);
		dest.writeString(provisionId);
		dest.writeString(uuid);
		dest.writeInt(handshake);
		dest.writeByte((byte) (isConsented ? 1 : 0));
		dest.writeString(notificationId);
	}

	@Override
	public int describeContents() {
		// Returns zero because the Parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Android calls createFromParcel to rebuild a Device. newArray only allocates an empty array
	 * of the requested size.
	 */
	public static final Creator<Device> CREATOR = new Creator<Device>() {
		@Override
		public Device createFromParcel(Parcel in) {
			return new Device(in);
		}

		@Override
		public Device[] newArray(int size) {
			return new Device[size];
		}
	};
}
