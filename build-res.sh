#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unzips each aar's classes into target/classes, runs
# Debian's aapt over the app's and the aars' resources into R.java and a resource apk, and tells
# Robolectric where the manifest and that apk are.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/aar-res" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" classes.jar -d "$t/aar-res/$name"
    unzip -qo "$t/aar-res/$name/classes.jar" -d "$t/classes"
    if unzip -qo "$aar" 'res/*' -d "$t/aar-res/$name" 2>/dev/null; then
        res+=(-S "$t/aar-res/$name/res")
        pkgs+=("$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
EOF
