#!/usr/bin/env bash
# Build step: the self-signed certificate with which the backend stand-in (stubs/server) ends TLS for the
# app's https hosts; the tests' JVM trusts it through javax.net.ssl.trustStore. Made once, never committed.
set -euo pipefail
[ -f "$1" ] && exit 0
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
    -ext SAN=dns:www.kids-learning.example,dns:api-host.example,dns:learn-host.example \
    -keystore "$1" -storetype PKCS12 -storepass changeit -keypass changeit
