package com.fenvozo.stovesdkcore;

/**
 * Build flags and fixed values of this app. The log and messenger flags are switched at run time:
 * STOVE_FLAG_SHOW_LOG by the online setting, STOVE_FLAG_HELP_LOG by the referrer broadcast and
 * STOVE_FLAG_MESSENGER_USE by MessengerBridge when the messenger module is found.
 */
public class StoveConfig {
	/**
	 * These three are plain statics, not constants. Code that reads them sees whatever value was
	 * set last.
	 */
	public static boolean STOVE_FLAG_SHOW_LOG = false;
	public static boolean STOVE_FLAG_HELP_LOG = false;
	public static boolean STOVE_FLAG_MESSENGER_USE = false;

	/** Funnel logs are sent. */
	public static final boolean STOVE_FLAG_ANALYSIS_USE = true;
	/** When true the heartbeat keeps its own interval instead of half of expires_in. */
	public static final boolean STOVE_FLAG_HEARTBEAT_TEST = false;

	/**
	 * Fixed value; no code shown here changes it.
	 */
	public static final String ANALYSIS_VER = "1.0";

	/** Domain of the messenger addresses, memberNo + "@" + host. */
	public static final String CHAT_SERVER_HOST = "chat.platform.example";
	/** Prefix of roster profile image keys. */
	public static final String PORFILE_IMAGE_HOST = "https://apis.platform.example/profile/";

	public static final String STOVE_CLIENT_ID = "onceheroes";
	public static final String STOVE_CLIENT_SECRET = "onceheroes-client-secret";
}
