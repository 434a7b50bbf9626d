// Stand-in for com.brimevia.wbclibrary.Helper, the maker's library shared with partner apps (not
// published): the key under which an app's package name travels in the info it hands over.
package com.brimevia.wbclibrary;

public final class Helper {

    /** Key of the package name in the app info bundle/JSON stored under PREF_APPEND_3APPS. */
    public static final String BUNDLE_PACKAGE_NAME = "package_name";

    private Helper() {
    }
}
