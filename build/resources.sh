#!/usr/bin/env bash
# Runs Debian's aapt2 over the app's and the libraries' resources, writes R for the app and every
# library package, puts the libraries' classes on the classpath and tells Robolectric where the
# resources are. Called by Maven in generate-sources (see pom.xml and ANDROID-BUILD notes in README).
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
target=$top/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aapt" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

libs=()
packages=()
for file in "$target"/aars/*.aar; do
    name=$(basename "$file" .aar)
    aar=$target/aars/$name
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    case "$name" in
        monitor*|espresso-idling-resource*) classes=$target/test-classes ;;
        *) classes=$target/classes ;;
    esac
    if [ -f "$aar/classes.jar" ] && [ ! -f "$target/aapt/$name.unzipped" ]; then
        unzip -qo "$aar/classes.jar" -d "$classes" -x 'META-INF/*'
        touch "$target/aapt/$name.unzipped"
    fi
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        [ -f "$target/aapt/$name.zip" ] || aapt2 compile --dir "$aar/res" -o "$target/aapt/$name.zip"
        libs+=(-R "$target/aapt/$name.zip")
    fi
    if [ -s "$aar/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done

rm -f "$target/aapt/app.zip"
aapt2 compile --dir src/main/res -o "$target/aapt/app.zip"
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml -o "$target/resources.ap_" \
    --java "$target/generated-sources/r" --auto-add-overlay "${libs[@]}" -R "$target/aapt/app.zip" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d "$target/classes" $(find "$target/generated-sources/r" -name R.java)

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.example.blazeperfectscanner
PROPS
