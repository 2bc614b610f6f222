/*
 * Shared base for publishers. It keeps the publisher id, handle and display name, and passes
 * context, EGL, parameters and executor on to ConferenceConfig. It also exposes observable camera
 * and microphone flags, connection state, and a lazily built Moshi instance.
 */
package app.rtc.session

import peerclient.ConferenceConfig
import peerclient.ConferenceConfig.PeerConnectionParameters
import android.content.Context
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import org.webrtc.EglBase
import java.util.concurrent.ExecutorService

abstract class PublisherBase(
    val publisherId: String,
    private val privateId: Int,
    val handleId: Long,
    val displayName: String,
    protected val context: Context,
    eglBase: EglBase,
    peerConnectionParameters: PeerConnectionParameters,
    executorService: ExecutorService
) : ConferenceConfig(context, eglBase, peerConnectionParameters, null, executorService) {
    /**
     * Both flags start true.
     */
    val cameraFlag = ObservableBoolean(true)
    val micFlag = ObservableBoolean(true)
    private val connectedState = MutableLiveData(false)
    val connectionState = MutableLiveData(3)

    /**
     * Built on first access, then reused.
     */
    protected val moshi: Moshi by lazy {
        Moshi.Builder().build()
    }
}
