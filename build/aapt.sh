#!/usr/bin/env bash
# Puts the classes of each AAR on the class path and links the app's resources with the AARs'
# resources through Debian's aapt: R classes into generated-sources/r, the resource APK for Robolectric.
set -euo pipefail
base=$1 target=$2 framework=$3
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=() pkgs="org.geometerplus.zlibrary.ui.android"
for a in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
  d="${a%.aar}"; [ -d "$d" ] && [ "$d" -nt "$a" ] || { rm -rf "$d"; unzip -qo "$a" -d "$d"; }
done
for d in "$target"/aar/main/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$target/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$target/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
for d in "$target"/aar/test/*/; do
  [ -e "$target/aar/main/$(basename "$d").aar" ] && continue
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$target/test-classes"
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  --auto-add-overlay --extra-packages "$pkgs" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
