/*
 * Holds the reply to a remote command: a numeric code, the remote action id, and optional extra
 * content, image, error message and status payload. An instance is filled through a constructor or
 * setters and then turned into text in one of two ways. toString hands the whole object to the
 * shared Gson instance, where the field annotations decide the JSON names. toJSON instead builds
 * an org.json object by hand, using the same key names plus a "code" key.
 */
package com.android.devicecontrol.model;

import androidx.annotation.IntDef;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brimevia.services.newapiretrofit.models.Status;
import com.brimevia.services.utils.GsonInstance;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteResponse {
    /**
     * Codes 200 to 500 use the HTTP status numbers, and 106 is listed with them in the
     * ResponseCode set.
     */
    public static final int SUCCESS = 200;
    public static final int ERROR_NOT_FOUND = 404;
    public static final int ERROR = 400;
    public static final int ERROR_UNAUTHORIZED = 401;
    public static final int ERROR_INTERNAL = 500;
    public static final int ERROR_TIMEOUT = 408;
    public static final int ERROR3 = 106;

    @Expose
    @SerializedName("status_payload")
    private Status statusPayload;

    @IntDef({
            SUCCESS,
            ERROR,
            ERROR_INTERNAL,
            ERROR3,
            ERROR_NOT_FOUND,
            ERROR_TIMEOUT,
            ERROR_UNAUTHORIZED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResponseCode {
    }

    public static final String EMITTER = "remote_assistance_command_response";
    /**
     * Unlike the fields around it, this one has no Gson annotations, and toJSON writes it under
     * the key "code".
     */
    private int code;
    @Expose
    @SerializedName("remote_action_id")
    private String remoteActionId;
    @Expose
    @SerializedName("extra_content")
    private Object extra;

    @Expose
    @SerializedName("image")
    private String image;

    @SerializedName("error_message")
    private String errorMessage;

    public RemoteResponse() {
    }

    public Status getStatusPayload() {
        return statusPayload;
    }

    public void setStatusPayload(Status statusPayload) {
        this.statusPayload = statusPayload;
    }

    public RemoteResponse(@ResponseCode int code, String remoteActionId) {
        this.code = code;
        this.remoteActionId = remoteActionId;
    }

    public RemoteResponse(int code, String remoteActionId, Object extra) {
        this.code = code;
        this.remoteActionId = remoteActionId;
        this.extra = extra;
    }

    @ResponseCode
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getRemoteActionId() {
        return remoteActionId;
    }

    public void setRemoteActionId(String remoteActionId) {
        this.remoteActionId = remoteActionId;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Android's JSONObject removes the key when the value is null, so a null action id
            // leaves "remote_action_id" out of the result.
            jsonObject.put("code", getCode());
            jsonObject.put("remote_action_id", getRemoteActionId());
            if (extra != null) {
                jsonObject.put("extra_content", extra);
            }
            if (image != null) {
                jsonObject.put("image", image);
            }
            if (errorMessage != null) {
                jsonObject.put("error_message", errorMessage);
            }
            if (statusPayload != null) {
                // The payload is stored as its toString text, so it appears as a string value
                // rather than as a nested JSON object.
                jsonObject.put("status_payload", statusPayload.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
