/*
 * Lists the ways of opening a room, numbered 0 to 3, with get turning a number back into its
 * constant.
 */
package com.fenvozo.messenger.state;

public enum OpenRoomType {
	DefaultRoom(0),
	HomeMode(1),
	Selection(2),
	WidgetCall(3);
	
	private int value = 0;
	private OpenRoomType(int number){
		value = number;
	}
	
	public int getNumber(){
		return value;
	}
	
	public static OpenRoomType get(int value){
		// Unknown numbers fall back to DefaultRoom; for example, get(7) returns DefaultRoom.
		return value == DefaultRoom.getNumber() ? DefaultRoom : value == HomeMode.getNumber() ? HomeMode : value ==  Selection.getNumber() ? Selection : value ==  WidgetCall.getNumber() ? WidgetCall : DefaultRoom;
	}
}
