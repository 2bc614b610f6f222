package rtc

import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import logging.Logger

/**
 * Routes call audio to the loudspeaker, the earpiece, a wired headset or a bluetooth headset. A
 * headset takes over when it is plugged in; switchAudioDevice steps through the devices at hand.
 * The instance lives from the first getInstance of a call until stop.
 */
class AppRTCAudioManager private constructor(context: Context) {

    enum class AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val hasEarpiece = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
    private var selectedListener: ((AudioDevice, Set<AudioDevice>) -> Unit)? = null
    private var stateListener: ((Boolean) -> Unit)? = null
    private var availableDevices: Set<AudioDevice> = emptySet()
    private var userSelectedDevice: AudioDevice? = null

    var selectedAudioDevice = AudioDevice.NONE
        private set

    /**
     * Whether the loudspeaker, rather than the earpiece, carries the call while no headset is
     * connected.
     */
    var audioEnabled = true
        set(value) {
            field = value
            updateAudioDeviceState()
        }

    val isBluetoothAvailable get() = hasOutput(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
    val isWiredAvailable
        get() = hasOutput(AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES, AudioDeviceInfo.TYPE_USB_HEADSET)
    // A plugged wired headset replaces the earpiece.
    val isEarpieceAvailable get() = hasEarpiece && !isWiredAvailable

    private val deviceCallback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) = updateAudioDeviceState()
        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) = updateAudioDeviceState()
    }

    init {
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.registerAudioDeviceCallback(deviceCallback, Handler(Looper.getMainLooper()))
        updateAudioDeviceState()
    }

    /** The listener gets the selected device and every device available, on each change. */
    fun setSelectedListener(listener: (AudioDevice, Set<AudioDevice>) -> Unit) {
        selectedListener = listener
    }

    /** The listener gets true when the call moves to a headset, false when it leaves one. */
    fun setStateListener(listener: (Boolean) -> Unit) {
        stateListener = listener
    }

    /** Video is hidden while a headset carries the call. */
    fun shouldHideVideo() =
        selectedAudioDevice == AudioDevice.BLUETOOTH || selectedAudioDevice == AudioDevice.WIRED_HEADSET

    fun switchAudioDevice() {
        val devices = availableDevices.toList()
        userSelectedDevice = devices[(devices.indexOf(selectedAudioDevice) + 1) % devices.size]
        updateAudioDeviceState()
    }

    fun stop() {
        Logger.d("stop")
        audioManager.unregisterAudioDeviceCallback(deviceCallback)
        if (selectedAudioDevice == AudioDevice.BLUETOOTH) {
            audioManager.stopBluetoothSco()
            audioManager.isBluetoothScoOn = false
        }
        audioManager.isSpeakerphoneOn = false
        audioManager.mode = AudioManager.MODE_NORMAL
        instance = null
    }

    private fun hasOutput(vararg types: Int) =
        audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any { it.type in types }

    private fun updateAudioDeviceState() {
        val devices = linkedSetOf<AudioDevice>()
        if (isBluetoothAvailable) devices.add(AudioDevice.BLUETOOTH)
        if (isWiredAvailable) devices.add(AudioDevice.WIRED_HEADSET)
        if (isEarpieceAvailable) devices.add(AudioDevice.EARPIECE)
        devices.add(AudioDevice.SPEAKER_PHONE)
        // A device plugged in or out ends the user's choice.
        if (devices != availableDevices) userSelectedDevice = null
        availableDevices = devices

        val device = userSelectedDevice ?: when {
            AudioDevice.BLUETOOTH in devices -> AudioDevice.BLUETOOTH
            AudioDevice.WIRED_HEADSET in devices -> AudioDevice.WIRED_HEADSET
            audioEnabled || AudioDevice.EARPIECE !in devices -> AudioDevice.SPEAKER_PHONE
            else -> AudioDevice.EARPIECE
        }
        if (device != selectedAudioDevice) {
            Logger.d("select audio device $device of $devices")
            if (selectedAudioDevice == AudioDevice.BLUETOOTH) {
                audioManager.stopBluetoothSco()
                audioManager.isBluetoothScoOn = false
            }
            audioManager.isSpeakerphoneOn = device == AudioDevice.SPEAKER_PHONE
            if (device == AudioDevice.BLUETOOTH) {
                audioManager.startBluetoothSco()
                audioManager.isBluetoothScoOn = true
            }
            selectedAudioDevice = device
            stateListener?.invoke(shouldHideVideo())
        }
        selectedListener?.invoke(device, devices)
    }

    companion object {
        private var instance: AppRTCAudioManager? = null

        fun getInstance(context: Context): AppRTCAudioManager =
            instance ?: AppRTCAudioManager(context.applicationContext).also { instance = it }
    }
}
