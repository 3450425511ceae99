#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that dependency:copy-dependencies put in target/aars
# (classes into target/classes, resources beside), makes R and target/resources.ap_ with Debian's aapt,
# and the AIDL interfaces of src/main/aidl with Debian's aidl.
set -e
T=target
rm -rf $T/aar $T/generated-sources/r $T/generated-sources/aidl
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/generated-sources/aidl
RES=()
PKGS=com.lanmedor.sdk.hybrid.rahyab
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  mkdir -p "$d"
  unzip -qo "$a" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $T/classes
  if [ -d "$d/res" ]; then
    # old aapt rejects <id name="x"/> in values files
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
    RES+=(-S "$d/res")
    PKGS="$PKGS:$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --custom-package com.lanmedor.sdk.hybrid.demo --extra-packages "$PKGS"
if [ -d src/main/aidl ]; then
  aidl --lang=java -Isrc/main/aidl -Isrc/main/aidl-include -o$T/generated-sources/aidl $(find src/main/aidl -name '*.aidl')
fi
