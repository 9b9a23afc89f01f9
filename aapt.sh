#!/bin/sh
# Called by Maven (generate-sources) with the colon-separated paths of all resolved AARs.
# 1. unpacks each AAR to target/aars/NAME and merges its classes.jar into target/classes;
# 2. runs aapt over src/main/res + every AAR's res/, writing R.java for the app package and for
#    every AAR package (appcompat's classes use android.support.v7.appcompat.R, etc.) and the
#    resource APK target/resources.ap_ that Robolectric loads (see test_config.properties).
#    The ad stand-in in stubs/ reads its attributes through its own package's R, as the real one does.
set -e
mkdir -p target/aars target/classes target/generated-sources/r
res="" pkgs="com.google.android.gms.ads" n=0
for aar in $(echo "$1" | tr ':' ' '); do
  n=$((n+1)); d=target/aars/$n-$(basename "$aar" .aar)   # numbered: two AARs are both runtime-1.1.1
  unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d target/classes
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
  -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
