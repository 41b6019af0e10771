package com.fenvozo.messenger;

/**
 * Constants of the messenger module.
 */
public class Define {
	/** Messenger module version, shown in the SDK version string. */
	public static final String MESSENGER_SDK_VER = "1.0.0";
}
