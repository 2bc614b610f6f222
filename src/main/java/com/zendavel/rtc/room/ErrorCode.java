/*
 * Enumerates room error kinds, each pairing a fixed numeric code with a readable message; the
 * codes are grouped by leading digit for token, room, ICE and unknown errors.
 */
package com.zendavel.rtc.room;

enum ErrorCode {
	ACCESS_TOKEN_INVALID_EXCEPTION(10001, "Access token is invalid."),
	ROOM_CREATION_FAILED_EXCEPTION(20001, "Room creation failed."),
	ICE_SERVERS_INVALID_EXCEPTION(30001, "ICE servers uri is invalid."),
	ICE_CONNECTION_FAILED_EXCEPTION(30002, "ICE connection failed."),
	UNKNOWN_ERROR(70001, "Unknown error.");

	private int code;
	private String message;

	private ErrorCode(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
