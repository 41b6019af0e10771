/*
 * Logout response made only of BaseResult's return code and message.
 */
package com.fenvozo.stovesdkcore.models;

public class LogoutResult extends BaseResult {

    public LogoutResult(int returnCode, String returnMessage) {
        super(returnCode, returnMessage);
    }

}
