#!/usr/bin/env bash
# Build step run by Maven (generate-test-resources) for the backend stand-in (stubs/backend): makes,
# once, its TLS key in target/backend/keystore.p12 (a certificate whose SAN names every host the
# code's URLs use), the trust store target/backend/truststore.p12 holding that certificate, and the
# hosts file target/backend/hosts that maps those names to 127.0.0.1 (-Djdk.net.hosts.file), with
# localhost and this machine's name, which the JVM then looks up nowhere else.
set -euo pipefail
dir="$(cd "$(dirname "$0")/.." && pwd)/target/backend"
hosts="portal.example buildlearn.example www.buildlearn.example app-host.example www.content-site.example site.example"
mkdir -p "$dir"
if [ ! -f "$dir/truststore.p12" ]; then
  rm -f "$dir/keystore.p12" "$dir/backend.crt"
  san="ip:127.0.0.1,dns:localhost$(printf ',dns:%s' $hosts)"
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=portal.example" \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$dir/keystore.p12" -storepass changeit -keypass changeit -noprompt >/dev/null 2>&1
  keytool -exportcert -alias backend -keystore "$dir/keystore.p12" -storepass changeit -rfc -file "$dir/backend.crt" >/dev/null 2>&1
  keytool -importcert -alias backend -file "$dir/backend.crt" -storetype PKCS12 -keystore "$dir/truststore.p12" \
    -storepass changeit -noprompt >/dev/null 2>&1
fi
# The loopback address the stand-in listens on (first argument; Maven passes backend.address).
echo "127.0.0.1 localhost $(cat /proc/sys/kernel/hostname)
${1:-127.0.0.1} $hosts" > "$dir/hosts"
