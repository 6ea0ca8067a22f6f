#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# target/aar/main and target/aar/test (their classes.jar and libs/*.jar into target/classes or
# target/test-classes), then generates R with aapt for the app and every library package.
set -euo pipefail
cd "$(dirname "$0")"
t=target
res=()
pkgs=()
unpack() { # aar, classes folder
    local d=$t/aar/x/$(basename "$1" .aar)
    rm -rf "$d" && mkdir -p "$d" "$2" && unzip -q -o "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qq -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null
    done
    x=$d
}
for aar in $t/aar/main/*.aar; do
    unpack "$aar" $t/classes
    [ -d "$x/res" ] && res+=(-S "$x/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in $t/aar/test/*.aar; do
    [ -f "$t/aar/main/$(basename "$aar")" ] || unpack "$aar" $t/test-classes
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
