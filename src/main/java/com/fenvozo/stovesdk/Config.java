/*
 * Version strings kept as public static final constants, which Java inlines into each class that
 * reads them.
 */
package com.fenvozo.stovesdk;

public class Config {
    public static final String STOVE_SDK_VERSION = "1.1.44";
    public static final String STOVE_GOOGLE_SERVICE_VERSION = "7.5.0";
    public static final String STOVE_FACEBOOK_VERSION = "4.6.0";

    public static final String STOVE_LOCALE_VERSION = "2015.05.19";
}
