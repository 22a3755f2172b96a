#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar: its classes go to target/classes (Maven puts
# no AAR on a class path), its res/ to aapt. aapt then writes R.java for the app, the base library
# and each AAR's package, and the resource apk that Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
mkdir -p target
exec 9>target/.prepare.lock
flock 9
out=target/aar/x
classes=target/classes
mkdir -p "$out" "$classes"
res_args=()
packages=com.taldetor.basezkkj
for aar in target/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/$name
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
        done
        rm -rf "$classes/META-INF"
        touch "$dir/.done"
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages:$package"
done

tmp=$(mktemp -d target/aapt.XXXXXX)
mkdir -p "$tmp/r"
aapt package -f -m --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    --extra-packages "$packages" \
    -J "$tmp/r" -F "$tmp/resources.ap_"
rm -rf target/generated-sources/r
mkdir -p target/generated-sources
mv "$tmp/r" target/generated-sources/r
mv "$tmp/resources.ap_" target/resources.ap_
rm -rf "$tmp"

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$top/target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.ixtetia.international
PROPS
