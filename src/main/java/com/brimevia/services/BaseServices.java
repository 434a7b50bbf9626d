/*
 * Holds the device identity (serial number, MAC address, tuner type) and the token lifetime from
 * resources, and turns them into an authentication token for the remote calls of subclasses. Each
 * constructor fills these fields once. When a resource flag is set, it also replaces the
 * process-wide HttpsURLConnection socket factory and hostname verifier with ones that forward
 * every check to the platform defaults. generateAuthToken interleaves two-character chunks of the
 * serial number and MAC address with random text and an expiry timestamp, then Base64- and
 * hex-encodes the result. Subclasses set mHost; getHostAddress only returns it.
 */
package com.brimevia.services;

import android.content.Context;
import android.util.Base64;

import com.brimevia.services.utils.Log;
import com.brimevia.services.utils.NetworkUtils;
import com.brimevia.services.utils.Utils;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Base Services class for use in subclasses.
 *
 */
public abstract class BaseServices {

    private static final String TAG = "BaseServices";
    protected final Context mContext;
    /**
     * Token lifetime in seconds, added to the current UTC time in generateAuthToken to form the
     * expiry timestamp.
     */
    private final int mExpirationTime;
    private String mBuildNumber;
    /**
     * generateAuthToken reads two-character chunks 0 to 5 of this value, so it needs at least 12
     * characters, such as the colon-free "AABBCCDDEEFF" that the context-only constructor
     * produces.
     */
    protected final String mMacAddress;
    /**
     * Left null here; the SocketIoServices constructors fill it from a resource string after
     * calling super.
     */
    protected String mHost;
    protected final String mTunerType;
    /**
     * generateAuthToken reads the first four two-character chunks, so this needs at least 8
     * characters; any further chunks are appended after the expiry time.
     */
    protected final String mSerialNumber;

    /**
     * Uses the caller's serial number and MAC address as given, with no colon stripping or case
     * change, so they must already match what generateAuthToken indexes.
     */
    protected BaseServices(final Context context, final String serialNumber, final String macAddress) {
        super();

        // Keeping the application context rather than the caller's context keeps this long-lived
        // object from holding on to an activity.
        mContext = context.getApplicationContext();

        mTunerType = Utils.getTunerType();

        this.mMacAddress = macAddress;
        this.mSerialNumber = serialNumber;

        Log.i(TAG, "Serial number: " + this.mSerialNumber + "  mac address: " + this.mMacAddress);

        //grab values from resources
        mExpirationTime = mContext.getResources().getInteger(R.integer.expiration_time);

        if (mContext.getResources().getBoolean(R.bool.accept_all_ssl_certificates)) {

            Log.i(TAG, "!!! WARNING !!! Accepting all SSL certificates. This is not safe in a production environment");

            try {

                // Create a trust manager that validates certificate chains with the platform's trusted certificates
                final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                tmf.init((KeyStore) null);
                final X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
                // Each method forwards to the default trust manager, so chain checks and accepted
                // issuers are the platform's own.
                final TrustManager[] trustAllCerts = new TrustManager[]{
                        new X509TrustManager() {
                            public X509Certificate[] getAcceptedIssuers() {
                                return defaultTrustManager.getAcceptedIssuers();
                            }

                            public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                                defaultTrustManager.checkClientTrusted(certs, authType);
                            }

                            public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                                defaultTrustManager.checkServerTrusted(certs, authType);
                            }
                        }
                };

                // Install the trust manager
                final SSLContext sc = SSLContext.getInstance("SSL");
                // Setting the default factory affects every HttpsURLConnection the process opens
                // afterwards, not only those of this class.
                sc.init(null, trustAllCerts, new java.security.SecureRandom());
                HttpsURLConnection
                        .setDefaultSSLSocketFactory(sc.getSocketFactory());

                // Verify every hostname with the default verifier
                final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                // The previous default verifier, captured just above, decides every hostname, so
                // hostname checks behave as they did before this call.
                HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return defaultVerifier.verify(hostname, session);
                    }
                });

            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the identity from the device instead of taking it from the caller; for example, an
     * interface MAC "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". The SSL setup below matches the
     * other constructor.
     */
    protected BaseServices(final Context context) {
        super();

        mContext = context.getApplicationContext();

        mTunerType = Utils.getTunerType();

        //mac address of the configured network interface, without colons
        mMacAddress = NetworkUtils.getMacAddress(mContext.getString(R.string.mac_network_interface))
                .replace(":", "").toUpperCase(Locale.getDefault());

        mSerialNumber =Utils.getSerialNumber(context.getApplicationContext());


        Log.i(TAG, "Serial number: " + mSerialNumber + "  mac address: " + mMacAddress);

        //grab values from resources
        mExpirationTime = mContext.getResources().getInteger(R.integer.expiration_time);

        if (mContext.getResources().getBoolean(R.bool.accept_all_ssl_certificates)) {

            Log.i(TAG, "!!! WARNING !!! Accepting all SSL certificates. This is not safe in a production environment");

            try {

                // Create a trust manager that validates certificate chains with the platform's trusted certificates
                final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                final X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
                final TrustManager[] trustAllCerts = new TrustManager[]{
                        new X509TrustManager() {
                            public X509Certificate[] getAcceptedIssuers() {
                                return defaultTrustManager.getAcceptedIssuers();
                            }

                            public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                                defaultTrustManager.checkClientTrusted(certs, authType);
                            }

                            public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                                defaultTrustManager.checkServerTrusted(certs, authType);
                            }
                        }
                };

                // Install the trust manager
                final SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, trustAllCerts, new java.security.SecureRandom());
                HttpsURLConnection
                        .setDefaultSSLSocketFactory(sc.getSocketFactory());

                // Verify every hostname with the default verifier
                final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return defaultVerifier.verify(hostname, session);
                    }
                });

            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the host address info. This is typically something like:
     * https://services.example
     *
     * @return The host address.
     */
    public String getHostAddress() {
        // Null until a subclass constructor assigns mHost.
        return mHost;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * Generate/Regenerate the authentication token which is used instead of a
     * serial number. This token will need to be updated within the expiration
     * time read from resources.
     *
     * @return An encoded authentication token to be used instead of the serial
     * number
     */
    public String generateAuthToken() {
        // Eight random characters give four two-character chunks, indices 0 to 3, and all four are
        // used below; the whole string is also appended at the end.
        final String randomString = Utils.randomAlphaNumeric(8);
        final List<String> randomChunks = Utils.chunkString(randomString, 2);
        final List<String> serialNumber = Utils
                .chunkString(mSerialNumber, 2);
        final List<String> macAddress = Utils.chunkString(mMacAddress, 2);

        //the token interleaves two-character chunks of the random string,
        //mac address, serial number and expiration time


        final TimeZone timeZone = TimeZone.getTimeZone("UTC");
        final Calendar calendar = Calendar.getInstance(timeZone);
        // Epoch seconds do not depend on the time zone; UTC here only fixes the calendar's field
        // arithmetic.
        final long currentTimeInSeconds = calendar.getTimeInMillis() / 1000;
        // mExpirationTime is in seconds, so with 3600 the expiry falls one hour after now.
        calendar.add(Calendar.SECOND, mExpirationTime);
        final long endTimeInSeconds = calendar.getTimeInMillis() / 1000;
        final String endTime = String.valueOf(endTimeInSeconds);
        // Splits the expiry at the sixth digit: a 10-digit value such as 1234567890 gives part1
        // "123456" and part2 "7890". A value shorter than six digits would make substring throw.
        final String part1 = endTime.substring(0, 6);
        final String part2 = endTime.substring(6, endTime.length());

        String plainAuth = "";

        // The token order is random 0, MAC 5, serial 0, part1, MAC 0, serial 1, random 1, MAC 2,
        // serial 2, random 2, MAC 4, MAC 3, serial 3, random 3, MAC 1, part2, the remaining serial
        // chunks, then the full random string. A MAC shorter than 12 characters or a serial
        // shorter than 8 makes get throw IndexOutOfBoundsException.
        plainAuth += randomChunks.get(0);
        plainAuth += macAddress.get(5);
        plainAuth += serialNumber.get(0);
        plainAuth += part1;
        plainAuth += macAddress.get(0);
        plainAuth += serialNumber.get(1);
        plainAuth += randomChunks.get(1);
        plainAuth += macAddress.get(2);
        plainAuth += serialNumber.get(2);
        plainAuth += randomChunks.get(2);
        plainAuth += macAddress.get(4);
        plainAuth += macAddress.get(3);
        plainAuth += serialNumber.get(3);
        plainAuth += randomChunks.get(3);
        plainAuth += macAddress.get(1);
        plainAuth += part2;

        // Serial chunks past the fourth follow part2 in order; a 12-character serial adds its
        // fifth and sixth chunks here.
        for (int i = 4; i < serialNumber.size(); i++)
            plainAuth += serialNumber.get(i);

        plainAuth += randomString;

        // Base64.DEFAULT wraps long output and ends it with a newline, and those line-break bytes
        // are hex-encoded too, so the result is twice the Base64 length.
        return convertToHexString(android.util.Base64.encode(
                plainAuth.getBytes(), android.util.Base64.DEFAULT));
    }

    /**
     * Turns each byte into two lowercase hex digits; Base64 output is ASCII, so 'A' (65) becomes
     * "41".
     */
    private String convertToHexString(final byte[] b) {
        final StringBuilder result = new StringBuilder(
                b.length * 2);
        for (final byte aB : b)
            result.append(String.format("%02x", aB));
        return result.toString();
    }
}
