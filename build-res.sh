#!/usr/bin/env bash
# Compiles src/main/res with Debian's aapt into R.java and target/resources.ap_, and puts the
# classes of the AndroidX AARs on the class path (run by Maven in generate-sources).
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
T=target
rm -rf "$T/aar/x" && mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES=(-S src/main/res)
PKGS=()
for aar in "$T"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/x/$name"
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    if [ -f "$T/aar/main/$name.aar" ]; then dest="$T/classes"; else dest="$T/test-classes"; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
    done
    if [ -f "$T/aar/main/$name.aar" ]; then
        [ -d "$dir/res" ] && RES+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && PKGS+=("$pkg")
    fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    "${RES[@]}" -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    ${EXTRA:+--extra-packages "$EXTRA"}
