package com.zendavel.rtc.room;

import java.util.List;

/**
 * The record of one remote peer connection, dispatched to the RtcEventLogListener when the room
 * disconnects.
 */
public class RtcEventLogData {
    private String localID;
    private List<String> localIP;
    private String remoteID;
    private List<String> remoteIP;
    private String logFilePath;
    private long rtcLogTimeMillis;
    private String roomServer;
    private List<String> iceServers;

    public String getLocalID() {
        return this.localID;
    }

    void setLocalID(String localID) {
        this.localID = localID;
    }

    /**
     * @return The local reflexive addresses gathered, or null if there were none.
     */
    public List<String> getLocalIP() {
        return this.localIP;
    }

    void setLocalIP(List<String> localIP) {
        this.localIP = localIP;
    }

    public String getRemoteID() {
        return this.remoteID;
    }

    void setRemoteID(String remoteID) {
        this.remoteID = remoteID;
    }

    /**
     * @return The remote peer's reflexive addresses received, or null if there were none.
     */
    public List<String> getRemoteIP() {
        return this.remoteIP;
    }

    void setRemoteIP(List<String> remoteIP) {
        this.remoteIP = remoteIP;
    }

    /**
     * @return The WebRTC event log file of the connection, or null if none was written.
     */
    public String getLogFilePath() {
        return this.logFilePath;
    }

    void setLogFilePath(String logFilePath) {
        this.logFilePath = logFilePath;
    }

    /**
     * @return When the event log was started, in milliseconds since the epoch; 0 if none was.
     */
    public long getRtcLogTimeMillis() {
        return this.rtcLogTimeMillis;
    }

    void setRtcLogTimeMillis(long rtcLogTimeMillis) {
        this.rtcLogTimeMillis = rtcLogTimeMillis;
    }

    public String getRoomServer() {
        return this.roomServer;
    }

    void setRoomServer(String roomServer) {
        this.roomServer = roomServer;
    }

    public List<String> getIceServers() {
        return this.iceServers;
    }

    void setIceServers(List<String> iceServers) {
        this.iceServers = iceServers;
    }
}
