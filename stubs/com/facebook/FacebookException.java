/*
 * Stand-in for the Facebook SDK's FacebookException (a RuntimeException).
 */
package com.facebook;

/**
 * Unlike the SDK, no constructor takes a message.
 */
public class FacebookException extends RuntimeException {
}
