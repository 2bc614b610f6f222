package call;

import android.os.Parcel;

import java.net.URI;

import org.json.JSONException;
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
     * Reads the fields in the order writeToParcel writes them, after the EndpointInfo part.
     */
    protected CallAnswer(Parcel in) {
        super(in);
        peerId = in.readString();
        try {
            response = new JSONObject(in.readString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static final Creator<CallAnswer> CREATOR = new Creator<CallAnswer>() {
        @Override
        public CallAnswer createFromParcel(Parcel in) {
            return new CallAnswer(in);
        }

        @Override
        public CallAnswer[] newArray(int size) {
            return new CallAnswer[size];
        }
    };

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
