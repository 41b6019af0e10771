/*
 * Stand-in for Google+'s Person: the signed-in user's profile.
 */
package com.google.android.gms.plus.model.people;

public interface Person {
	String getDisplayName();
}
