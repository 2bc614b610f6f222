/*
 * Checked exception whose message and numeric code are both copied from the given `ErrorCode`.
 */
package com.zendavel.rtc.room;

public class RoomException extends Exception {
    private final int code;

    RoomException(ErrorCode roomErrorCode) {
        super(roomErrorCode.getMessage());
        this.code = roomErrorCode.getCode();
    }

    public int getCode() {
        return this.code;
    }
}
