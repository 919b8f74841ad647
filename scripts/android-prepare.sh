#!/usr/bin/env bash
# Run by the Maven build (initialize): puts the classes of the AARs in target/aars into
# target/classes, and makes R (the app's and every library package's) and the resource apk that
# Robolectric loads (target/resources.ap_) with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/generated-sources/r"
pkgs=()
res=()
for aar in "$T"/aars/*.aar; do
  n=$(basename "$aar" .aar)
  d="$T/aar/$n"
  mkdir -p "$d/cls"
  unzip -qo "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$d/cls" -x 'META-INF/MANIFEST.MF'
  done
  # kotlin_module files of different AARs share names; a lost one hides top-level functions.
  for m in "$d"/cls/META-INF/*.kotlin_module; do
    [ -f "$m" ] && mv "$m" "$d/cls/META-INF/${n}_$(basename "$m")"
  done
  cp -r "$d/cls/." "$T/classes/"
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    # aapt v1 rejects <id name="x"/>, and this framework-res has no android:lStar (API 31).
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' -e '/android:lStar/d' {} +
    res+=(-S "$d/res")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  --custom-package com.calroro.game --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# androidx.core reads ColorStateListItem_android_lStar; give it the index of ColorStateListItem_lStar.
find "$T/generated-sources/r" -name R.java -exec sed -i -E \
  's/(public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar=\3;/' {} +
