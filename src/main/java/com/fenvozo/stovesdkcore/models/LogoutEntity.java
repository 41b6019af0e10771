package com.fenvozo.stovesdkcore.models;

/**
 * Body of the logout request. It is empty: the session travels in the Authorization header.
 */
public class LogoutEntity {
}
