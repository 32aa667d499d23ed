-- Stands in for BowerChat's XMPP server (the app was written against Openfire): Debian's prosody,
-- configured for the app's R.string.xmpp_server ("xmpp.example") on R.integer.xmpp_port (5222).
-- Plain connections (no TLS) with PLAIN/SCRAM login and in-band registration, as Smack 4.1 does them.
-- Runs in the foreground (no daemonize). Started by backend.Servers (stubs/server) as
-- `prosody -F --config stubs/prosody/prosody.cfg.lua`
-- with a fresh data dir in $BOWER_PROSODY_DATA; the backend stand-in deletes accounts with
-- `prosodyctl --config <this file> deluser <user>@xmpp.example` (the Openfire REST delete).

local data = ENV_BOWER_PROSODY_DATA or "/tmp/bowerchat-prosody"

data_path = data
pidfile = data .. "/prosody.pid"
certificates = data
run_as_root = true
log = { info = "*console" }

modules_enabled = {
    "roster";
    "saslauth";
    "disco";
    "register";
    "offline";
    "ping";
    "posix";
}
modules_disabled = { "s2s" }

interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_BOWER_XMPP_PORT or "5222") }
s2s_ports = { }

authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true

VirtualHost "xmpp.example"
