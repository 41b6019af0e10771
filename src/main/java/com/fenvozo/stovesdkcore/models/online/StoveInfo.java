/*
 * Holds the single logging flag that OnlineSetting.isLogging reads; it is false when unset.
 */
package com.fenvozo.stovesdkcore.models.online;

public class StoveInfo {
	private boolean STOVE_IS_LOGGING;//로깅 설정

	public boolean isSTOVE_IS_LOGGING() {
		return STOVE_IS_LOGGING;
	}

	public void setSTOVE_IS_LOGGING(boolean sTOVE_IS_LOGGING) {
		STOVE_IS_LOGGING = sTOVE_IS_LOGGING;
	}
}
