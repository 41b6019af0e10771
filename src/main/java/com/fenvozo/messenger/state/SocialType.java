/*
 * Lists the sources of a social contact, numbered 0 to 3. Each has a short string name, and get
 * looks a source up from its number.
 */
package com.fenvozo.messenger.state;

import com.bishopsoft.Presto.SDK.Presto;

public enum SocialType {
	UNKNOWN(0),
	CONTACT(1),
	FACEBOOK(2),
	MESSENGER(3);
	
	private int value = 0;
	private SocialType(int number){
		value = number;
	}
	
	public int getNumber(){
		return value;
	}
	
	public String getString(){
		// FACEBOOK, CONTACT and MESSENGER map to "fb", "contact" and "messenger". UNKNOWN falls
		// through to a string resolved at runtime by Presto.getSRes.
		return 	value == FACEBOOK.getNumber() ? "fb" 
				: value == CONTACT.getNumber() ? "contact"
				: value == MESSENGER.getNumber() ? "messenger" 
				: Presto.getSRes("CD18228C183C60A4C13CE171DD85EA1D");
	}
	
	public static SocialType get(int value){
		// Any number other than 1, 2 or 3, including 0, gives UNKNOWN.
		return 	value == FACEBOOK.getNumber() ? FACEBOOK 
				: value == CONTACT.getNumber() ? CONTACT 
				: value == MESSENGER.getNumber() ? MESSENGER
				: UNKNOWN;
	}
}
