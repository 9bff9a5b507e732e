#!/bin/bash
# Links the app's resources with those of the unpacked AARs by Debian's aapt: writes R.java for the
# app and each library package, and the resource APK that Robolectric reads.
# Usage: build/resources.sh BUILD_DIR (run from the project root, after the AARs are copied).
set -e
B=$1
for f in "$B"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  [ -d "$B/aars/$n" ] || python3 -m zipfile -e "$f" "$B/aars/$n"
done
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
res=()
pkgs=()
for d in "$B"/aars/*/; do
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # The old support libraries serve the calendar's classes only; their resources stay out.
  case "$pkg" in android.support.*) continue ;; esac
  # Debian's aapt knows neither android:lStar (newer than its framework) nor <id name=".."/>.
  for v in "$d"res/values*/values*.xml; do
    [ -f "$v" ] && sed -i -e 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|' \
                          -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$v"
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$pkg")
done
mkdir -p "$B/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -J "$B/generated-sources/r" -F "$B/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
