/*
 * The room kind, either single or multi, numbered 0 and 1.
 */
package com.fenvozo.messenger.state;

public enum RoomType {
	Single(0),
	Multi(1);
	
	private int value = 0;
	private RoomType(int number){
		value = number;
	}
	
	public int getNumber(){
		return value;
	}
	
	public static RoomType get(int value){
		// Only 1 maps to Multi; 0 and every other number give Single.
		return value == Multi.getNumber() ? Multi : value == Single.getNumber() ? Single : Single;
	}
}
