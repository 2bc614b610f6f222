/*
 * Holds one recorded media frame, either audio or video as flagged by isVideo, with its payload
 * and metadata. Native code builds it through create, which forwards to the constructor. The
 * constructor turns integer codec indices into enum constants; all fields are final and read back
 * through getters.
 */
package org.webrtc;

public class RTCRecorderFrame {

  /**
   * The constructor picks a constant by its position, so reordering these changes which codec an
   * incoming integer means, e.g. 4 maps to H264.
   */
  public enum RTCRecordVideoCodec {
    Generic, VP8, VP9, AV1, H264, Multiplex
  }

  public enum RTCRecordAudioCodec {
    Other,Opus,  Isac, PcmA, PcmU, G722, Ilbc
  }

  private final byte[] data;
  private final RTCRecordVideoCodec videoCodec;
  private final RTCRecordAudioCodec audioCodec;

  private final boolean isVideo;
  private final boolean isKeyFrame;

  private final long duration;
  private final long timestamp;

  private final int audioSampleRate;
  private final int audioChannelNum;

  private final int videoWidth;
  private final int videoHeight;

  public RTCRecorderFrame(byte[] data,int videoCodec,int audioCodec,boolean isVideo,boolean isKeyFrame,
          long duration,long timestamp,int audioSampleRate,int audioChannelNum,int videoWidth,
          int videoHeight) {
    // The array is stored by reference, not copied.
    this.data=data;
    // Both codec indices are resolved even for a frame of one kind, so each must be a valid
    // position or the lookup throws ArrayIndexOutOfBoundsException.
    this.videoCodec=RTCRecordVideoCodec.values()[videoCodec];
    this.audioCodec=RTCRecordAudioCodec.values()[audioCodec];
    this.isVideo = isVideo;
    this.isKeyFrame = isKeyFrame;
    this.duration = duration;
    this.timestamp = timestamp;
    this.audioSampleRate = audioSampleRate;
    this.audioChannelNum = audioChannelNum;
    this.videoWidth = videoWidth;
    this.videoHeight = videoHeight;
  }

  // Called from native code
  @CalledByNative
  static RTCRecorderFrame create(byte[] data,int videoCodec,int audioCodec,boolean isVideo,boolean isKeyFrame,
          long duration,long timestamp,int audioSampleRate,int audioChannelNum,int videoWidth,
          int videoHeight) {
    return new RTCRecorderFrame(data,videoCodec,audioCodec,isVideo,isKeyFrame,duration,
            timestamp,audioSampleRate,audioChannelNum,videoWidth,videoHeight);
  }

  public int getAudioChannelNum() {
    return audioChannelNum;
  }

  public RTCRecordAudioCodec getAudioCodec() {
    return audioCodec;
  }

  public int getAudioSampleRate() {
    return audioSampleRate;
  }

  /**
   * Returns the stored array itself, so changes by the caller show up in this frame.
   */
  public byte[] getData() {
    return data;
  }

  public long getDuration() {
    return duration;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public RTCRecordVideoCodec getVideoCodec() {
    return videoCodec;
  }

  public int getVideoHeight() {
    return videoHeight;
  }

  public int getVideoWidth() {
    return videoWidth;
  }

  public boolean isKeyFrame() {
    return isKeyFrame;
  }

  public boolean isVideo() {
    return isVideo;
  }
}
