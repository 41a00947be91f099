#!/usr/bin/env bash
# Unpacks the library AARs that copy-dependencies put in target/aar: their classes go to
# target/classes, their res/ is linked with the app's by aapt, which writes R for the app and for
# each library package that has its own R, and the resource apk that Robolectric loads.
set -euo pipefail
framework=$1
out=target/aar-x
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in target/aar/*.aar; do
    dir=$out/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
    -J target/generated-sources/r ${extra:+--extra-packages "$extra"} -F target/resources.ap_
