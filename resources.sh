#!/usr/bin/env bash
# Called by the pom in generate-sources: unpacks the AARs that maven-dependency-plugin copied
# (main classes into target/classes, test classes into target/aar/test-classes), runs Debian's
# aapt on the manifest, src/main/res and the AARs' res, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
res=(-S src/main/res)
unpack() { # $1: folder of AARs, $2: where their classes go
    mkdir -p "$2"
    for aar in "$T"/aar/"$1"/*.aar; do
        d=$T/aar/x/$(basename "$aar" .aar)
        rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null
        done
        if [ "$1" = main ] && [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    done
}
unpack main "$T/classes"
unpack test "$T/aar/test-classes"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --extra-packages androidx.appcompat:androidx.coordinatorlayout -F "$T/resources.ap_"
mkdir -p "$T/aar/test-classes/com/android/tools"
cat > "$T/aar/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.example.antivirusguard
PROPS
