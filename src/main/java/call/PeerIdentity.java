/*
 * Holds one peer's id, RSA key pair and an optional token, and signs data with the private key. It
 * travels between Android components as a Parcelable in this layout: peer id, private-key length
 * and encoded bytes, public-key length and encoded bytes, then the token.
 * PeerClient.decodePrivateKey and decodePublicKey rebuild the keys when reading. The token and
 * peer id can be changed only from within the package.
 */
package call;

import android.os.Parcel;
import android.os.Parcelable;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

public class PeerIdentity implements Parcelable {

    private String peerId;
    private PrivateKey privateKey;
    private PublicKey publicKey;
    private String token;

    public static final Creator<PeerIdentity> CREATOR = new Creator<PeerIdentity>() {
        @Override
        public PeerIdentity createFromParcel(Parcel in) {
            return new PeerIdentity(in);
        }

        @Override
        public PeerIdentity[] newArray(int size) {
            return new PeerIdentity[size];
        }
    };

    public PeerIdentity(String peerId, PrivateKey privateKey, PublicKey publicKey) {
        this.peerId = peerId;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    protected PeerIdentity(Parcel in) {
        this.peerId = in.readString();
        // The length prefix sizes the array, because readByteArray needs an array of exactly the
        // length that was written.
        int length = in.readInt();
        byte[] bytes = new byte[length];
        in.readByteArray(bytes);
        try {
            this.privateKey = PeerClient.decodePrivateKey(bytes);
        } catch (Exception e) {
            // Any key-decoding failure becomes unchecked, because a Parcel constructor cannot
            // throw checked exceptions.
            throw new RuntimeException(e);
        }

        length = in.readInt();
        bytes = new byte[length];
        in.readByteArray(bytes);

        try {
            this.publicKey = PeerClient.decodePublicKey(bytes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        this.token = in.readString();
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors.
        return 0;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    // nullable
    public String getToken() {
        return token;
    }

    public String getPeerId() {
        return peerId;
    }

    void setToken(String token) {
        this.token = token;
    }

    void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    /**
     * Creates a new Signature on each call, so no signing state is shared between calls; initSign
     * throws if the private key does not suit the RSA algorithm.
     */
    public byte[] sign(byte[] bytes) throws Exception {
        Signature sig = Signature.getInstance("MD5WithRSA");
        sig.initSign(privateKey);
        sig.update(bytes);
        byte[] signature = sig.sign();
        return signature;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(peerId);
        // Both keys must be non-null and encodable, because the lengths are written before the
        // bytes.
        byte[] encoded = privateKey.getEncoded();
        parcel.writeInt(encoded.length);
        parcel.writeByteArray(encoded);

        encoded = publicKey.getEncoded();
        parcel.writeInt(encoded.length);
        parcel.writeByteArray(encoded);
        // The token may be null; Parcel writes null strings and reads them back as null.
        parcel.writeString(token);
    }
}
