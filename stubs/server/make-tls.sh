#!/bin/sh
# Makes the stand-in game server's key (for login.game.example and cdn.game.example) and a trust
# store holding its certificate, in the folder given; does nothing when they are already there.
set -e
dir=$1
[ -f "$dir/trust.p12" ] && exit 0
keytool -genkeypair -alias game -keyalg RSA -keysize 2048 -validity 3650 -dname CN=login.game.example \
    -ext SAN=dns:login.game.example,dns:cdn.game.example -keystore "$dir/server.p12" -storetype PKCS12 \
    -storepass changeit -keypass changeit
keytool -exportcert -alias game -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.cer"
keytool -importcert -noprompt -alias game -file "$dir/server.cer" -keystore "$dir/trust.p12" \
    -storetype PKCS12 -storepass changeit
