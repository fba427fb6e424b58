#!/bin/sh
# Starts Debian's prosody as the app's chat server on 127.0.0.1:${IBU_XMPP_PORT:-5222}, data in /tmp.
# Accounts are made by in-band registration (the app-server stand-in registers each user it creates).
export IBU_XMPP_PORT="${IBU_XMPP_PORT:-5222}"
export IBU_XMPP_DATA="${IBU_XMPP_DATA:-/tmp/ibu-prosody}"
mkdir -p "$IBU_XMPP_DATA"
exec prosody -F --config "$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua" "$@"
