#!/usr/bin/env bash
# Maven puts no AAR on a class path and links no Android resources. This step, run by the pom
# in generate-sources, does both: it unpacks each AAR's classes.jar (main AARs into
# target/classes, test-only ones into target/test-classes), links the app's res/ with the
# AARs' res/ through Debian's aapt2 against the API 29 framework-res.apk, writes the libraries' R classes
# (the app keeps its own hand-held R.java), merges the AARs' assets with the app's, and writes
# the config Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r

unpack() { # aar-file classes-dir
    local name dir
    name=$(basename "$1" .aar); dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" >/dev/null || true
    done
}

for aar in $T/deps-main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/deps-test/*.aar; do
    [ -f "$T/deps-main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

res_dirs=(); packages=()
for aar in $T/deps-main/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=("$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

rm -rf $T/r-gen $T/flat; mkdir -p $T/r-gen $T/flat
overlays=()
for dir in "${res_dirs[@]}"; do
    flat=$T/flat/$(basename "$(dirname "$dir")").zip
    aapt2 compile --dir "$dir" -o "$flat"
    overlays+=(-R "$flat")
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
# the app's assets over the AARs' (pdfbox-android reads its fonts from them)
rm -rf $T/assets; mkdir -p $T/assets
for aar in $T/deps-main/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." $T/assets/; fi
done
if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/assets/; fi
assets=(-A $T/assets)
aapt2 link -I $FRAMEWORK --manifest src/main/AndroidManifest.xml -o $T/kiosk.ap_ \
    --auto-add-overlay "${overlays[@]}" -R $T/flat/app.zip "${assets[@]}" \
    --java $T/r-gen --extra-packages "$extra" --no-version-vectors
# the app's own R stays the hand-held src/main/java/com/telmelix/android/kiosk/R.java
rm -f $T/r-gen/com/telmelix/android/kiosk/R.java
rm -rf $T/generated-sources/r; mv $T/r-gen $T/generated-sources/r

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/kiosk.ap_
android_custom_package=com.telmelix.android.kiosk
PROPS
