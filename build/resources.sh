#!/usr/bin/env bash
# Unpacks the aar dependencies that Maven copied to target/aars, puts their classes on the
# compile classpath (target/classes) and runs Debian's aapt once to make R for the app and for
# every aar with resources, plus the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=${1:-target}
gen=$out/generated-sources/r
mkdir -p "$gen" "$out/classes"
resargs=()
packages=()
for aar in "$out"/aars/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    resargs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml \
  -S src/main/res "${resargs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$out/app.ap_"
