package com.brimevia.services.newapiretrofit.responses;

import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.brimevia.services.newapiretrofit.models.Data;
import com.brimevia.services.utils.GsonInstance;
import com.brimevia.services.utils.Log;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * Response of the new API.
 * A response may carry a data object and/or an error object.
 * When an error is reported the data object is not present.
 */
public class NewResponse <T>{
    public String toString(){
        return GsonInstance.getInstance().getGson().toJson(this);
    }
    @SerializedName("error") public com.brimevia.services.newapiretrofit.models.Error error;

    @SerializedName("data") public T data;

    /**
     * Returns null for null or empty input. Parsing with getClass() loses T to erasure, so Gson
     * fills "data" with its generic structures (maps, lists, strings and doubles) rather than
     * typed objects.
     */
    public NewResponse<T> fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GsonInstance.getInstance().getGson().fromJson(json, getClass());
    }

    /**
     * Only an HttpException carries a response body to parse. Any other throwable, or a failure
     * reading or parsing the body, yields null. The type must describe the full NewResponse<T> for "data" to
     * be typed.
     */
    public NewResponse<T> extractFromError(Throwable t, Type type){
        if (t instanceof HttpException) {
            final ResponseBody body = ((HttpException) t).response().errorBody();
            try {
                return GsonInstance.getInstance().getGson().fromJson(body.string(), type);
            } catch (IOException | JsonParseException e) {
               e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Raw-type version: with a plain Class the "data" field cannot be typed, so it comes back in
     * Gson's generic form.
     */
    public static NewResponse extractFromError(Throwable t, Class clazz){
        if (t instanceof HttpException) {
            final ResponseBody body = ((HttpException) t).response().errorBody();
            try {
                return (NewResponse) GsonInstance.getInstance().getGson().fromJson(body.string(), clazz);
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns a Response with a data object. New API specific format.
     */
    public static NewResponse<Data> extract(String json){
        // The anonymous TypeToken subclass keeps NewResponse<Data> at runtime so "data" is parsed
        // as Data rather than a map.
        Type type = new TypeToken<NewResponse<Data>>(){}.getType();
        return GsonInstance.getInstance().getGson().fromJson(json, type);
    }

    /**
     * Parses the error body of an HTTP failure into a Response.
     *
     * This is typically used when an error occurs and we need to know what error has happened.
     */
    public static <T> NewResponse<T> extractFromError(Throwable t){
        // Both the message and toString() are logged, because the message alone may be null for
        // some throwables.
        Log.i("T1","message: " + t.getMessage());
        Log.i("T1","message string: " + t.toString());
        if (t instanceof HttpException) {
            final String json;
            try {
                // The error body can be read only once; a second call to string() on the same body
                // will not return the content again.
                json = ((HttpException) t).response().errorBody().string();
                Log.i("T1","Response: " + json);
                Type type = new TypeToken<NewResponse<Data>>(){}.getType();
                final NewResponse<T> apiResponse = GsonInstance.getInstance().getGson().fromJson(json, type);
                // Gson returns null for an empty body, so the result is checked before logging;
                // callers must also handle null.
                if ( apiResponse != null )
                Log.i("T1","Parsed: " + apiResponse.toString());
                return apiResponse;
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }
        }else{
            Log.i("T1","not http exception");
        }
        return null;
    }
}
