package app.rtc.session

import android.content.Context
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer

/**
 * Owns the camera capturer of the local publisher: the first front camera, or the first camera
 * when none faces front. Throws when the device has no camera.
 */
class CameraCaptureManager2(context: Context) {
    val videoCapturer: CameraVideoCapturer

    init {
        val enumerator = Camera2Enumerator(context)
        val names = enumerator.deviceNames
        val name = names.firstOrNull { enumerator.isFrontFacing(it) } ?: names.firstOrNull()
        videoCapturer = name?.let { enumerator.createCapturer(it, null) }
            ?: throw IllegalStateException("No camera found")
    }

    fun switchCamera(listener: RoomClient.CameraSwitchListener) {
        videoCapturer.switchCamera(object : CameraVideoCapturer.CameraSwitchHandler {
            override fun onCameraSwitchDone(isFrontCamera: Boolean) {
                listener.onCameraSwitchDone(isFrontCamera)
            }

            override fun onCameraSwitchError(errorDescription: String) {
                listener.onCameraSwitchError(errorDescription)
            }
        })
    }
}
