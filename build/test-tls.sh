#!/usr/bin/env bash
# Makes the stand-in server's TLS key store (target/tls/standin.p12), a trust store holding its
# certificate (target/tls/truststore.p12) and a hosts file that maps the server names the app uses
# to this machine (target/tls/hosts). Password of both stores: standin.
set -euo pipefail
dir=$1/target/tls
mkdir -p "$dir"
if [ ! -f "$dir/truststore.p12" ]; then
  rm -f "$dir/standin.p12"
  keytool -genkeypair -alias standin -keyalg EC -groupname secp256r1 -validity 3650 \
    -dname CN=gateway.example -ext SAN=dns:gateway.example,dns:*.m2.service.example,dns:diagnostics.example \
    -storetype PKCS12 -keystore "$dir/standin.p12" -storepass standin -keypass standin
  keytool -exportcert -rfc -alias standin -keystore "$dir/standin.p12" -storepass standin \
    -file "$dir/standin.crt"
  keytool -importcert -noprompt -alias standin -file "$dir/standin.crt" \
    -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass standin
fi
{
  echo "127.0.0.1 localhost gateway.example diagnostics.example"
  for n in $(seq 0 31); do echo "127.0.0.1 s$n.m2.service.example"; done
} > "$dir/hosts"
