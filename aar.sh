#!/bin/bash
# Build step (pom.xml, generate-sources): puts the classes of the AARs on the class paths and
# makes R for the app and for every library package, and the resource package Robolectric loads.
# Runs in target/; $1 is the project folder, $2 the framework-res.apk to link against.
set -e
unpack() { # $1: aar/<scope>, $2: the class folder its classes go to
  for a in aar/$1/*.aar; do
    d=${a%.aar}; rm -rf "$d"; mkdir -p "$d" "$2"
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*'; fi
    done
  done
}
unpack main classes
unpack test test-classes
res=(); pkgs=()
for d in aar/main/*/; do
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$1/src/main/AndroidManifest.xml" -I "$2" \
  -S "$1/src/main/res" "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J generated-sources/r -F resources.ap_
