/*
 * Carries one alert to the code that handles it. It holds the alert kind, the room, the sending
 * roster member, the calling package, the total unread count and a JSON reply. Fields are filled
 * one at a time through setters, and nothing is validated or derived.
 */
package com.fenvozo.messenger.model;

import com.fenvozo.messenger.state.MessageAlertType;
import com.fenvozo.messenger.state.RoomType;

import org.json.JSONObject;

public class MessageAlert {
	private MessageAlertType  alertType;		// 알림타입
	private String roomId;
	private RoomType roomType;
	private BaseRosterModel fromRosterModel;		// 메시지 발송 시 보낸 MemberInfo
	private String callPackageName;		// 호출한 Package 명 
	private int currentUnreadAllCount;	// 전체 읽지 않은 메시지 카운트
	private JSONObject helpResponse;	// Help 메시지일 경우 응답값

	public MessageAlert() {}
	
	/**
	 * Sets only the alert type, room id and sender. roomType, callPackageName and helpResponse
	 * stay null, and the unread count stays 0, until their setters are called.
	 */
	public MessageAlert(MessageAlertType  alertType, String roomId, BaseRosterModel fromRosterModel)
	{
		this.alertType = alertType;
		this.roomId = roomId;
		this.fromRosterModel = fromRosterModel;
	}
	
	public MessageAlertType getAlertType() {
		return alertType;
	}
	public void setAlertType(MessageAlertType  alertType) {
		this.alertType = alertType;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	
	public BaseRosterModel getFromRosterModel() {
		return fromRosterModel;
	}
	
	public void setFromRosterModel(BaseRosterModel fromRosterModel) {
		this.fromRosterModel = fromRosterModel;
	}
	
	public RoomType getRoomType() {
		return roomType;
	}
	public void setRoomType(RoomType roomType) {
		this.roomType = roomType;
	}
	
	/**
	 * Prints only alertType, roomId, roomType and the sender. The calling package, the unread
	 * count and the help response are left out.
	 */
	@Override
	public String toString() {
		return "MessageAlert [alertType=" + alertType + ", roomId=" + roomId
				+ ", roomType=" + roomType + ", fromRosterModel="
				+ fromRosterModel + "]";
	}

	public String getCallPackageName() {
		return callPackageName;
	}

	/**
	 * 호출한 Package 명
	 */
	public void setCallPackageName(String callPackageName) {
		this.callPackageName = callPackageName;
	}

	public int getCurrentUnreadAllCount() {
		return currentUnreadAllCount;
	}

	/**
	 * 전체 읽지 않은 메시지 카운트
	 */
	public void setCurrentUnreadAllCount(int currentUnreadAllCount) {
		this.currentUnreadAllCount = currentUnreadAllCount;
	}

	public JSONObject getHelpResponse() {
		return helpResponse;
	}

	/**
	 * Stays null unless this setter is called.
	 */
	public void setHelpResponse(JSONObject helpResponse) {
		this.helpResponse = helpResponse;
	}
}
