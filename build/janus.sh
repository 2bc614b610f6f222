#!/usr/bin/env bash
# The SFU for meetings, as .ci/run starts it: Debian's janus from a minimal config in a temp dir
# (only the videoroom plugin and the WebSocket transport are linked into its plugin and transport
# folders), WebSocket API on 127.0.0.1:8188. The app joins videoroom 123 and never creates rooms,
# so the room is configured here. Runs in the foreground (exec): start it with `build/janus.sh &`.
set -euo pipefail
jdir=$(mktemp -d)
jlib=$(dirname "$(dirname "$(dpkg -L janus | grep '/janus/plugins/libjanus_videoroom.so$')")")
mkdir -p "$jdir/conf" "$jdir/plugins" "$jdir/transports" "$jdir/events" "$jdir/loggers"
ln -s "$jlib/plugins/libjanus_videoroom.so" "$jdir/plugins/"
ln -s "$jlib/transports/libjanus_websockets.so" "$jdir/transports/"
cat > "$jdir/conf/janus.jcfg" <<CFG
general: {
	configs_folder = "$jdir/conf"
	plugins_folder = "$jdir/plugins"
	transports_folder = "$jdir/transports"
	events_folder = "$jdir/events"
	loggers_folder = "$jdir/loggers"
}
CFG
cat > "$jdir/conf/janus.transport.websockets.jcfg" <<CFG
general: {
	json = "compact"
	ws = true
	ws_port = 8188
	ws_ip = "127.0.0.1"
	wss = false
}
admin: {
	admin_ws = false
	admin_wss = false
}
CFG
cat > "$jdir/conf/janus.plugin.videoroom.jcfg" <<CFG
general: {
}
room-123: {
	description = "KoiMeeter meeting"
	publishers = 6
}
CFG
exec janus --config="$jdir/conf/janus.jcfg" --configs-folder="$jdir/conf"
