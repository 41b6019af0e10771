/*
 * Logout outcome that passes the fixed type code 2 to BaseResult and carries no extra data.
 */
package com.fenvozo.stovesdkcore.models;

public class LogoutModel extends BaseResult {

    public LogoutModel(String requestId, int return_code, String return_message) {
        super(2, requestId, return_code, return_message);
    }

}
