package call;

import android.os.Parcel;

import java.net.URI;

import org.json.JSONObject;

public class CallAnswer extends EndpointInfo {

    private static final CallLogger logger = CallLogger.getInstance(CallAnswer.class);
    private String peerId;
    private JSONObject response;

    public CallAnswer(String peerId, String roomId, String[] iceServers, URI[] urls, JSONObject response) {
        super(roomId, iceServers, urls);
        this.peerId = peerId;

        this.response = response;
    }

    /**
     * The call this answer joins, as its callers know it: the session they answered. The peer id
     * passed in is this phone's own, which only the parcel carries.
     */
    public String getPeerId() {
        return getName();
    }

    public JSONObject getResponse() {
        return response;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(peerId);
        parcel.writeString(response.toString());
    }
}
