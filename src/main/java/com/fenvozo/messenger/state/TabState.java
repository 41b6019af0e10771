/*
 * Tab positions numbered 0 to 2, with get as the reverse lookup from a number.
 */
package com.fenvozo.messenger.state;

public enum TabState {

	Friend(0),
	Room(1),
	Search(2);
	
	private int value = 0;
	private TabState(int number){
		value = number;
	}
	
	public int getNumber(){
		return value;
	}
	
	public static TabState get(int value){
		// Out-of-range numbers fall back to Friend; for example, get(5) returns Friend.
		return value == Friend.getNumber() ? Friend : value == Room.getNumber() ? Room : value == Search.getNumber() ? Search : Friend;
	}
	
	
}
