/*
 * Parcelable result of placing a call, carrying the EndpointInfo part (room id, ICE servers, room
 * URLs) plus the callee, timeout, room create time and the raw server response. PeerCallClient
 * builds it from the response JSON of invite or makeCall. The parcel layout is the EndpointInfo
 * part, then callee, timeout, createTime and finally the response as a JSON string, and the Parcel
 * constructor must read in exactly that order.
 */
package call;

import android.os.Parcel;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class OutgoingCall extends EndpointInfo {

    private static final CallLogger logger = CallLogger.getInstance(OutgoingCall.class);
    private String callee;
    private int timeout;
    /**
     * Taken from the response's room; stays 0 when a makeCall response had no room object.
     */
    private int createTime;
    private JSONObject response;

    public OutgoingCall(String callee, String roomId, int timeout, String[] iceServers, URI[] urls, int createTime, JSONObject response) {
        super(roomId, iceServers, urls);
        this.callee = callee;
        this.timeout = timeout;
        this.createTime = createTime;
        this.response = response;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, after the EndpointInfo part.
     */
    protected OutgoingCall(Parcel in) {
        super(in);
        callee = in.readString();
        timeout = in.readInt();
        createTime = in.readInt();
        try {
            response = new JSONObject(in.readString());
        } catch (JSONException e) {
            // Wrapped unchecked because createFromParcel cannot throw a checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Used by Android to rebuild an OutgoingCall from a Parcel.
     */
    public static final Creator<OutgoingCall> CREATOR = new Creator<OutgoingCall>() {
        @Override
        public OutgoingCall createFromParcel(Parcel in) {
            return new OutgoingCall(in);
        }

        @Override
        public OutgoingCall[] newArray(int size) {
            return new OutgoingCall[size];
        }
    };

    public int getTimeout() {
        return timeout;
    }

    public JSONObject getResponse() {
        return response;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(callee);
        parcel.writeInt(timeout);
        parcel.writeInt(createTime);
        // The response must be non-null here; it is flattened to text and parsed back on reading.
        parcel.writeString(response.toString());
    }
}
