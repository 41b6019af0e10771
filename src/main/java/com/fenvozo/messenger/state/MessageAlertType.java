/*
 * Lists the kinds of alert, each tied to a fixed int from 0 to 5. get converts an int back to its
 * kind.
 */
package com.fenvozo.messenger.state;

public enum MessageAlertType {
	message (0), system(1), gift(2), update(3), blocked(4), helpMessage(5);
	
	private int value = 0;
	private MessageAlertType(int number){
		value = number;
	}
	
	public int getNumber(){
		return value;
	}
	
	/**
	 * Any number outside 0 to 5 falls back to message, so get(9) returns message, just as get(0)
	 * does.
	 */
	public static MessageAlertType get(int value){
		return 	value == message.getNumber() ? message 
				:value == system.getNumber() ? system 
				:value == gift.getNumber() ? gift 
				:value == update.getNumber() ? update 
				:value == blocked.getNumber() ? blocked 
				:value == helpMessage.getNumber() ? helpMessage 
				: message;
	}
}
