#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied and puts their classes into the build's output folder,
# which every compile and test class path starts with (Maven puts no AAR on a class path), then runs Debian's
# aapt once for R.java (the app's and every library package's) and the resource apk Robolectric loads.
set -euo pipefail
out=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aar=$out/aar
if [ ! -f "$aar/unpacked" ]; then
  rm -rf "$aar/x"; mkdir -p "$aar/x" "$out/classes"
  for f in "$aar"/files/*.aar; do
    d="$aar/x/$(basename "$f" .aar)"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out/classes" && jar xf "$j")
    done
  done
  rm -rf "$out/classes/META-INF"
  touch "$aar/unpacked"
fi
res=(); pkgs=com.dorreria.estate
for d in "$aar"/x/*; do
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I "$framework" --extra-packages "$pkgs" -J "$out/generated-sources/r" -F "$out/resources.ap_"
