/*
 * Maps each supported plugin to the name the server reports in plugindata.
 */
package janus.signaling

enum class PluginType(val pluginName: String) {
    VIDEO_ROOM("janus.plugin.videoroom"),
    STREAMING("janus.plugin.streaming");
}
