/*
 * Keeps the handshake auth data in memory and in preferences, and adds a bearer token to outgoing
 * OkHttp requests. The interceptor asks getAccessToken for a still-valid token and, if there is
 * none, calls refreshAuthData, which tries the refresh token first and then a full handshake.
 * Token age is measured from the timestamp saved by setHandshakeData. Within this object, the
 * shared data field is set only by getHandshakeData and setHandshakeData, so until one of them
 * runs, no token is found.
 */
package com.brimevia.services.utils

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.brimevia.services.newapiretrofit.WBCRetroService2
import com.brimevia.services.newapiretrofit.models.Data
import com.brimevia.services.newapiretrofit.responses.NewResponse
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.jvm.JvmStatic
import okhttp3.Interceptor
import okhttp3.Response

object AuthDataUtils {

    private val LOCK = "lock"
    private var data: Data? = null
    /**
     * In whole seconds, the same unit as the stored timestamp and the expiresIn values.
     */
    private val currentTime: Long
        get() = System.currentTimeMillis() / 1000

    @JvmStatic
    fun getHandshakeData(context: Context): Data? {
        // Also caches the stored data in memory so the token getters can see it.
        return getResponseData(context)?.data?.also { data = it }
    }

    @JvmStatic
    val refreshToken: String
        get() = data?.refreshToken.orEmpty()

    @JvmStatic
    @Throws(IOException::class)
    fun getClientInterceptor(context: Context?, chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        // Any failure while getting a token is swallowed, and the request then goes out without an
        // Authorization header.
        runBlocking {
            runCatching {
                context ?: return@runCatching
                val accessToken: String? =
                    getAccessToken(context) ?: refreshAuthData(context)
                accessToken?.let { builder.header("Authorization", "Bearer $it") }
            }
        }
        return chain.proceed(builder.build())
    }

    @JvmStatic
    fun setHandshakeData(context: Context, data: NewResponse<Data>?) {
        this.data = data?.data
        PreferenceUtils.saveInPreferences(context, "PREF_HANDSHAKE", data)
        // Saving the time 60 seconds early makes tokens count as expired 60 seconds before their
        // stated lifetime ends.
        PreferenceUtils.saveLong(context, "PREF_AUTH_DATA_UPDATE_TIMESTAMP", currentTime - 60)
    }

    private fun getResponseData(context: Context): NewResponse<Data>? {
        val type = object : TypeToken<NewResponse<Data>>() {}.type
        return PreferenceUtils.getFromPreferences(
            context,
            "PREF_HANDSHAKE",
            type
        ) as? NewResponse<Data>
    }

    suspend fun getAccessToken(context: Context?): String? {
        return withContext(Dispatchers.IO) {
            data?.let {
                val accessToken = it.accessToken
                // A missing expiresIn becomes 0, and because the elapsed time starts at 60 the
                // token is then never valid.
                val expiresAt = it.expiresIn ?: 0
                val time = currentTime
                val authDataUpdateTimestamp = PreferenceUtils.getLong(
                    context,
                    "PREF_AUTH_DATA_UPDATE_TIMESTAMP"
                )
                // For example, with expiresIn 3600 and a save at time T, elapsed is 3600 at
                // T+3540, so the token is valid, and 3601 at T+3541, so it gives null.
                accessToken?.takeIf { time - authDataUpdateTimestamp <= expiresAt }
            }
        }
    }

    suspend fun getRefreshToken(context: Context?): String? {
        return withContext(Dispatchers.IO) {
            data?.let {
                val refreshToken = it.refreshToken
                val refreshExpiresAt = it.refreshExpiresIn ?: 0
                val time = currentTime
                val authDataUpdateTimestamp = PreferenceUtils.getLong(
                    context,
                    "PREF_AUTH_DATA_UPDATE_TIMESTAMP"
                )
                refreshToken?.takeIf { time - authDataUpdateTimestamp <= refreshExpiresAt }
            }
        }
    }

    // Uses the refresh token if still valid, otherwise falls back to a new handshake.
    private suspend fun refreshAuthData(context: Context): String? {
        // Callers take turns here, so only one refresh or handshake runs at a time.
        synchronized(LOCK) {
            return runBlocking(Dispatchers.IO) {
                var accessToken = getAccessToken(context);
                val refreshToken = getRefreshToken(context);
                // A caller that waited on the lock reuses the token that an earlier caller just
                // fetched.
                accessToken?.let { return@runBlocking accessToken };
                // If the refresh call fails or no valid refresh token exists, a full handshake is
                // tried instead.
                val result = refreshToken?.let {
                    runCatching {
                        WBCRetroService2.refreshAuthData(it)
                            .blockingGet();
                    }.getOrNull();
                } ?: runCatching {
                    WBCRetroService2.performHandshake(context)
                        .blockingGet();
                }.getOrNull();
                result?.let {
                    WBCRetroService2.saveHandshakeData(context, it);
                    accessToken = it.data?.accessToken;
                } ?: kotlin.run {
                    // If both attempts fail, the in-memory data is cleared and a null response is
                    // stored.
                    setHandshakeData(context, null);
                }
                return@runBlocking accessToken
            }
        }
    }

}
