/*
 * Inflates a call statistics panel and looks up its text views for local and remote media,
 * transport, bitrate, packet loss, signal strength and quality limits. The fields are lateinit, so
 * they are usable only after onCreateView has run. Reading any of them before that throws
 * UninitializedPropertyAccessException.
 */
package com.zendavel.koimeeter.videocall.p2p.ui.videocall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zendavel.koimeeter.R
import logging.Logger

class StatsFragment : Fragment() {

    /**
     * Each field is assigned once in onCreateView and is not cleared when the view is destroyed.
     */
    private lateinit var localTransportText: TextView
    private lateinit var remoteTransportText: TextView
    private lateinit var bandwidthText: TextView
    private lateinit var packetsResendText: TextView
    private lateinit var packetsLostText: TextView
    private lateinit var inboundBitrateText: TextView
    private lateinit var outboundBitrateText: TextView
    private lateinit var localAudioText: TextView
    private lateinit var localVideoText: TextView
    private lateinit var remoteAudioText: TextView
    private lateinit var remoteVideoText: TextView
    private lateinit var wifiStrengthText: TextView
    private lateinit var networkQualityText: TextView
    private lateinit var qualityLimitText: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Logger.log("onCreateView")
        // Passing false for attachToRoot uses the container only for layout parameters, leaving
        // the fragment manager to attach the view.
        val view = inflater.inflate(R.layout.fragment_stats, container, false)
        // Each lookup searches the freshly inflated tree, so every id must belong to
        // fragment_stats.
        localAudioText = view.findViewById(R.id.fragment_stats_local_audio)
        localVideoText = view.findViewById(R.id.fragment_stats_local_video)
        remoteAudioText = view.findViewById(R.id.fragment_stats_remote_audio)
        remoteVideoText = view.findViewById(R.id.fragment_stats_remote_video)
        networkQualityText = view.findViewById(R.id.fragment_stats_network_quality)
        qualityLimitText = view.findViewById(R.id.fragment_stats_quality_limit)
        localTransportText = view.findViewById(R.id.fragment_stats_local_transport)
        remoteTransportText = view.findViewById(R.id.fragment_stats_remote_transport)
        bandwidthText = view.findViewById(R.id.fragment_stats_bandwidth)
        inboundBitrateText = view.findViewById(R.id.fragment_stats_inbound_bitrate)
        outboundBitrateText = view.findViewById(R.id.fragment_stats_outbound_bitrate)
        wifiStrengthText = view.findViewById(R.id.fragment_stats_wifi_strength)
        packetsLostText = view.findViewById(R.id.fragment_stats_packets_lost)
        packetsResendText = view.findViewById(R.id.fragment_stats_packets_resend)
        // The returned view becomes the fragment's root.
        return view
    }
}
