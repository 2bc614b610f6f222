/*
 * Carries an endpoint's name, values, tag, label and URIs across Android Parcels. writeToParcel
 * and the Parcel constructor must keep one field order: name, values, tag, label, then the URIs as
 * their string forms, rebuilt with URI.create. The public constructor sets no tag or label, so
 * those travel as null. A string URI.create rejects makes unparcelling throw
 * IllegalArgumentException.
 */
package call;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URI;

public class EndpointInfo implements Parcelable {
    private String name;
    private String[] values;
    private String tag;
    private String label;
    private URI[] uris;

    protected EndpointInfo(Parcel in) {
        name = in.readString();
        values = in.createStringArray();
        tag = in.readString();
        label = in.readString();
        String[] uriStrings = in.createStringArray();
        uris = new URI[uriStrings.length];
        for (int i=0; i < uriStrings.length; i++) {
            uris[i] = URI.create(uriStrings[i]);
        }
    }

    /**
     * Android rebuilds instances from a Parcel through this; newArray only allocates.
     */
    public static final Parcelable.Creator<EndpointInfo> CREATOR = new Creator<EndpointInfo>() {
        @Override
        public EndpointInfo createFromParcel(Parcel in) {
            return new EndpointInfo(in);
        }

        @Override
        public EndpointInfo[] newArray(int size) {
            return new EndpointInfo[size];
        }
    };

    public EndpointInfo(String name, String[] values, URI[] uris) {
        this.name = name;
        this.values = values;
        this.uris = uris;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeStringArray(values);
        dest.writeString(tag);
        dest.writeString(label);
        String[] uriStrings = new String[uris.length];
        for (int i=0; i < uris.length; i++) {
            uriStrings[i] = uris[i].toString();
        }
        dest.writeStringArray(uriStrings);
    }
}
