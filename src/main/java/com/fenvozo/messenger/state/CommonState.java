/*
 * Defines the result codes used by the messenger code, pairing most error numbers with a message
 * constant named the same plus _STR. Success is 0, and the messenger errors run in order from
 * 860001 to 860019.
 */
package com.fenvozo.messenger.state;

public class CommonState
{
	/**
	 * SUCCESS and SUCCESS_STR are the only success pair. Every nonzero code in this class marks an
	 * error or a cancellation.
	 */
	public static final int SUCCESS = 0;
	public static final String SUCCESS_STR = "success";
	
	/**
	 * Each error code is followed by a String constant with the same name plus _STR that holds its
	 * message text. New codes should keep this pairing and continue the numbering.
	 */
	public static final int MESSENGER_PACKET_MATCH_ERROR	= 860001;
	public static final String MESSENGER_PACKET_MATCH_ERROR_STR	= "Not found packetID";
	
	public static final int MESSENGER_NOT_HAVE_REFRESH_TOKEN	= 860002;
	public static final String MESSENGER_NOT_HAVE_REFRESH_TOKEN_STR	= "not have refreshToken";
	
	public static final int MESSENGER_NOT_FOUND_PREFRENCE	= 860003;
	public static final String MESSENGER_NOT_FOUND_PREFRENCE_STR	= "not found preference";
	
	public static final int MESSENGER_NETWORK_ERROR	= 860004;
	public static final String MESSENGER_NETWORK_ERROR_STR	= "Can not connect to the network.";

	public static final int MESSENGER_JSON_PARSING_ERROR = 860005;
	public static final String MESSENGER_JSON_PARSING_ERROR_STR = "error occurred while parsing json";

	public static final int MESSENGER_WAS_ALREADY_TASK = 860006;
	public static final String MESSENGER_WAS_ALREADY_TASK_STR = "Was already task";
	
	public static final int MESSENGER_VOICE_DOWNLOAD_FAILED = 860007;
	public static final String MESSENGER_VOICE_DOWNLOAD_FAILED_STR = "Voice Download Failed";
	
	/**
	 * Unlike its neighbours, this code has no matching _STR message constant in this class.
	 */
	public static final int MESSENGER_FILE_CONVERSION_FAILED = 860008;
	
	public static final int MESSENGER_LOGIN_ERROR = 860009;
	public static final String MESSENGER_LOGIN_ERROR_STR = "Login fail";
	
	public static final int MESSENGER_SEARCH_ERROR = 860010;
	public static final String MESSENGER_SEARCH_ERROR_STR = "search error";
	
	public static final int MESSENGER_PROTOCOL_NOT_ACCEPTABLE = 860011;
	public static final String MESSENGER_PROTOCOL_NOT_ACCEPTABLE_STR = "error, Protocl is not acceptable";
	
	public static final int MESSENGER_NOT_CONNECTED_ERROR = 860012;
	public static final String MESSENGER_NOT_CONNECTED_ERROR_STR = "error, messenger is not connected";
	
	public static final int MESSENGER_NO_VALID_ERROR = 860013;
	public static final String MESSENGER_NO_VALID_ERROR_STR = "error, value is no valid";
	
	public static final int MESSENGER_PACKET_TIME_OUT_ERROR = 860014;
	public static final String MESSENGER_PACKET_TIME_OUT_ERROR_STR = "error, packet timeout";
	
	/**
	 * This message and the one for 860017 quote HTTP statuses 500 and 503. Their own int codes
	 * still stay in the 8600xx range, so the returned value is not the HTTP status.
	 */
	public static final int MESSENGER_INTERNAL_SERVER_ERROR = 860015;
	public static final String MESSENGER_INTERNAL_SERVER_ERROR_STR = "500 internal server error";
	
	public static final int MESSENGER_RESULT_IS_NOT_SUCCESSFUL = 860016;
	public static final String MESSENGER_RESULT_IS_NOT_SUCCESSFUL_STR = "result is not successful";
	
	public static final int MESSENGER_SERVICE_NOT_AVAILABLE_ERROR = 860017;
	public static final String MESSENGER_SERVICE_NOT_AVAILABLE_ERROR_STR = "503 service not available.";

	public static final int MESSENGER_NOT_FOUND_ACCOUNT_INFO = 860018;
	public static final String MESSENGER_NOT_FOUND_ACCOUNT_INFO_STR = "not found account info";

	public static final int MESSENGER_CONFLICT_ERROR = 860019;
	public static final String MESSENGER_CONFLICT_ERROR_STR = "error, conflict";

	/**
	 * Sits outside the 8600xx block and has no paired message string.
	 */
	public static final int LOAD_TASK_CANCELLED = 33003;
}
