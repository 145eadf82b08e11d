#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to target/aars
# (their classes into target/classes), compiles the app's resources with those of the libraries through
# Debian's aapt (R for the app and every library package, and the resource apk that Robolectric reads),
# and compiles R into target/classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools

res_dirs=() packages=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -d $T/classes -x 'module-info.class' 'META-INF/versions/*' 2>/dev/null || true
        done
        if [ -d "$dir/res" ]; then
            # aapt 10 reads resources written for aapt2 only after these rewrites
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
                -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
            find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        fi
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# AARs that only the tests use: classes into target/test-classes
for aar in $T/test-aars/*.aar; do
    [ -f "$T/aars/$(basename "$aar")" ] && continue
    dir=$T/aar-test/$(basename "$aar" .aar)
    [ -f "$dir/.done" ] && continue
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/test-classes -x 'module-info.class' 'META-INF/versions/*'
    touch "$dir/.done"
done
extra=$(IFS=:; echo "${packages[*]}")
echo "${res_dirs[*]} --extra-packages $extra" > $T/aapt-args.txt

stamp=$( (find src/main/res src/main/AndroidManifest.xml -type f -exec md5sum {} + | sort; echo "$extra") | md5sum | cut -d' ' -f1)
if [ "$(cat $T/r.stamp 2>/dev/null)" != "$stamp" ]; then
    rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK -S src/main/res \
        "${res_dirs[@]}" --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
    javac -nowarn -encoding UTF-8 -J-Xmx2g -d $T/classes $(find $T/generated-sources/r -name R.java)
    echo "$stamp" > $T/r.stamp
fi

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dravelin.agoa
EOF
