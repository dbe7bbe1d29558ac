#!/usr/bin/env bash
# Starts the server stand-in (StandInServer.java) on 127.0.0.1:80 and :443, making its self-signed key and the
# trust store the tests use (target/stub-server) on first use. Ports 80 and 443 need root.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
dir="$here/../../target/stub-server"
mkdir -p "$dir"
if [ ! -f "$dir/truststore.p12" ]; then
  keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.lessons.example \
    -ext SAN=dns:api.lessons.example,dns:www.lessons.example,dns:www.studyapp.example,dns:www.sync-service.example \
    -storetype PKCS12 -keystore "$dir/keystore.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stand-in -keystore "$dir/keystore.p12" -storepass changeit -file "$dir/stand-in.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stand-in -file "$dir/stand-in.cer" -storetype PKCS12 \
    -keystore "$dir/truststore.p12" -storepass changeit >/dev/null 2>&1
fi
if [ -f "$dir/server.pid" ] && kill -0 "$(cat "$dir/server.pid")" 2>/dev/null; then
  kill "$(cat "$dir/server.pid")"; sleep 1
fi
nohup java "$here/StandInServer.java" "$dir/keystore.p12" changeit "$here/lessons" >"$dir/server.log" 2>&1 &
echo $! >"$dir/server.pid"
for _ in $(seq 1 60); do
  grep -q "stand-in server on" "$dir/server.log" 2>/dev/null && exit 0
  kill -0 "$(cat "$dir/server.pid")" 2>/dev/null || { cat "$dir/server.log"; exit 1; }
  sleep 0.5
done
echo "stand-in server did not start"; cat "$dir/server.log"; exit 1
