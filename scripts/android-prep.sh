#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class path, makes R with Debian's
# aapt from the app's, the stand-ins' and the AARs' resources, tells Robolectric where they are,
# and makes the stand-in server's TLS key pair for the hosts in stubs/server/hosts.
set -euo pipefail
T=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res=(-S "$ROOT/src/main/res") pkgs=()
[ -d "$ROOT/stubs/res" ] && res+=(-S "$ROOT/stubs/res")
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
pkgs+=(com.hh85.tabview)

aapt package -f -m -J "$T/generated-sources/r" -M "$ROOT/src/main/AndroidManifest.xml" \
  "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"

printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/resources.ap_" "$ROOT/src/main/AndroidManifest.xml" \
  > "$T/test-classes/com/android/tools/test_config.properties"

tls="$T/stub-tls"
if [ ! -f "$tls/trust.p12" ]; then
  mkdir -p "$tls"
  san=$(grep -v '^#' "$ROOT/stubs/server/hosts" | tr -s ' \t' '\n' | grep -v '^127\.' | grep . | sed 's/^/dns:/' | paste -sd,)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
    -ext "SAN=$san" -keystore "$tls/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null
  keytool -exportcert -alias stub -keystore "$tls/server.p12" -storepass changeit -file "$tls/stub.cer" >/dev/null
  keytool -importcert -noprompt -alias stub -file "$tls/stub.cer" -keystore "$tls/trust.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null
fi
