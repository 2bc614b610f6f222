/*
 * Keeps the call's peers in a LinkedHashMap whose first entry is the focused peer, and publishes
 * that map, the focused peer's audio flag, its display name and its video size through LiveData.
 * addPeer and moveToFront rebuild the map to put a peer in front. removePeer hands focus to the
 * first remaining entry. After every change, refreshPeers moves the size listener to the focused
 * peer and syncAudioState copies its audio flag, so this call order keeps both in step.
 */
package app.call

import androidx.lifecycle.MutableLiveData
import com.zendavel.rtc.room.Resolution
import logging.Logger

class PeerManager {
    private val peerMap = MutableLiveData<LinkedHashMap<String, PeerView>>()
    private val audioState = MutableLiveData(true)
    private val activePeerId = MutableLiveData<String>()
    private val resolution = MutableLiveData<Resolution>()

    private val peers = linkedMapOf<String, PeerView>() // 見える順  focusedId -> peers in order added

    /**
     * Key of the focused peer, kept equal to the first key of peers by every method except
     * recycle; empty when no peer has focus.
     */
    private var focusedId = ""

    /**
     * Only the focused peer carries this listener; postValue lets size changes arrive from any
     * thread.
     */
    private val resolutionListener = object : PeerView.OnVideoSizeChangedListener {
        override fun onVideoSizeChanged(width: Int, height: Int) {
            resolution.postValue(Resolution(width, height))
        }
    }

    fun getFocusedId() = focusedId
    fun getAudioState() = audioState
    fun getActivePeerId() = activePeerId
    fun getResolution() = resolution

    fun getPeer(id: String) = peers[id]
    fun getPeerMap() = peerMap

    private fun syncAudioState() {
        // setValue here and in refreshPeers requires the main thread, so addPeer, removePeer and
        // moveToFront must be called there.
        peers[focusedId]?.let {
            audioState.setValue(it.isAudioEnabled())
        }
    }

    fun addPeer(peer: PeerView) {
        Logger.log("add ${peer.getPeerId()} ${peer.isTrackAttached()}")
        // Example: with peers [a, b], adding attached c gives [c, a, b] with focus c, while adding
        // unattached c gives [a, b, c] with focus still a.
        if (peer.isTrackAttached()) {
            // 让新的放到最前
            peers.remove(peer.getPeerId())
            // LinkedHashMap cannot insert at the head, so the rest is copied, the map cleared, the
            // new peer put first and the rest re-added.
            val temp = LinkedHashMap(peers)
            peers.clear()
            peers[peer.getPeerId()] = peer
            peers.putAll(temp)
            focusedId = peer.getPeerId()
        }
        else {
            // 否则关闭视频,放到最后, 不设置焦点
            peer.toggleVideo(false)
            // Re-putting an existing key keeps its old position in insertion order.
            peers[peer.getPeerId()] = peer
        }
        peerMap.postValue(peers)
        refreshPeers()
        syncAudioState()
    }

    /**
     * Releases and drops every peer but leaves focusedId and the published LiveData values
     * unchanged.
     */
    fun recycle() {
        for (p in peers) {
            p.value.release()
        }
        peers.clear()
    }

    fun removePeer(peerId: String) {
        Logger.log("remove $peerId")
        peers.get(peerId)?.release()
        peers.remove(peerId)

        // the first remaining peer takes the focus
        focusedId = ""
        // The loop reads only the first key; with no peers left focusedId stays empty.
        for (entry in peers) {
            focusedId = entry.key
            break
        }
        peerMap.postValue(peers)
        refreshPeers()
        syncAudioState()
    }

    /**
     * Mutes or unmutes every peer except the focused one.
     */
    fun setOthersAudio(open: Boolean) { peers.filter { it.value.getPeerId() != focusedId }.forEach { it.value.toggleAudio(open) } }

    fun toggleAudio(id: String, open: Boolean) {
        Logger.log("toggleAudio $id $open")
        peers[id]?.toggleAudio(open)

        // Only the focused peer's flag is mirrored into audioState.
        if (id == focusedId)
            syncAudioState()
    }

    fun toggleVideo(id: String, open: Boolean) {
        Logger.log("toggleVideo $id $open")
        peers[id]?.toggleVideo(open)
    }

    fun moveToFront(id: String) {
        Logger.log("moveToFront $id")
        if (focusedId != id) {
            // Throws if id is unknown and is not the focused id.
            val p = peers[id]!!
            peers.remove(id)

            val temp = LinkedHashMap(peers)
            peers.clear()
            peers[id] = p
            peers.putAll(temp) // focus at first
            focusedId = id

            peerMap.setValue(peers)

            refreshPeers()
            syncAudioState()
        }
    }

    fun refreshPeers() {
        // Clearing every listener first leaves exactly one peer reporting sizes.
        peers.keys.forEach { key -> peers[key]?.clearSizeListener() }
        peers[focusedId]?.run {
            setSizeListener(resolutionListener)
            // activePeerId receives the display name, not the peer id.
            activePeerId.setValue(getDisplayName())
        }
    }
}
