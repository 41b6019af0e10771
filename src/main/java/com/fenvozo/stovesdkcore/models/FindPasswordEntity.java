package com.fenvozo.stovesdkcore.models;

/**
 * Body of the find password request: the e-mail to send the reset mail to, in the given language.
 */
public class FindPasswordEntity {

    private String email;
    private String language;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
