-- Stand-in for the chat server the app's XMPP service talks to: Debian's prosody on loopback.
-- start.sh fills in IBU_XMPP_PORT and IBU_XMPP_DATA.
local data = os.getenv("IBU_XMPP_DATA") or "/tmp/ibu-prosody"
data_path = data
pidfile = data .. "/prosody.pid"
run_as_root = true
log = { info = "*stdout" }
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(os.getenv("IBU_XMPP_PORT") or "5222") }
s2s_ports = {}
component_ports = {}
http_ports = {}
https_ports = {}
modules_enabled = { "roster", "saslauth", "disco", "private", "vcard", "register",
	"offline", "mam", "ping", "time", "version" }
modules_disabled = { "s2s", "tls" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
min_seconds_between_registrations = 0
archive_expires_after = "never"
default_archive_policy = true
max_archive_query_results = 500
muc_room_locking = false
storage = "internal"
certificates = data

VirtualHost "im-domain.example"

Component "muc.im-domain.example" "muc"
	muc_room_default_persistent = true
	muc_room_default_public = true
	muc_room_default_members_only = false
	muc_room_default_history_length = 50

Component "conference.chat.example" "muc"
	muc_room_default_persistent = true
	muc_room_default_members_only = true
	muc_room_default_public_jids = true
	muc_room_default_allow_member_invites = true
	muc_room_default_public = true
	muc_room_default_history_length = 50
