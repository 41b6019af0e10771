package com.fenvozo.stovesdkcore.models;

/**
 * Result of the certified e-mail query: whether the member's e-mail is certified, how long the
 * certification lasts (expires_in) and whether it is still valid.
 */
public class CertifiedEmailResult extends BaseResult {

    private boolean certified_email;
    private long expires_in;
    private boolean valid_date;

    public CertifiedEmailResult(int returnCode, String returnMessage) {
        super(returnCode, returnMessage);
    }

    public boolean isCertified_email() {
        return certified_email;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public boolean isValid_date() {
        return valid_date;
    }
}
