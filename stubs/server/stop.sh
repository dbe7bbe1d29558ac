#!/usr/bin/env bash
# Stops the server stand-in started by start.sh.
pid_file="$(cd "$(dirname "$0")" && pwd)/../../target/stub-server/server.pid"
[ -f "$pid_file" ] && kill "$(cat "$pid_file")" 2>/dev/null; rm -f "$pid_file"; exit 0
