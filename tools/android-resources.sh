#!/usr/bin/env bash
# Build step (generate-sources): puts the classes of the AARs Maven copied to target/aar-files on the
# class path (main ones in target/classes, test-only ones in target/test-classes) and runs Debian's aapt
# to write R.java for the app and every AAR package, and target/resources.ap_ that Robolectric loads.
set -eu
pkg="$1"
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"

unjar() { # jar dir
    (cd "$2" && if command -v unzip >/dev/null; then unzip -qo "$1" || [ $? -eq 11 ]; else jar xf "$1"; fi)
}

extract() { # scope classes-dir
    for aar in "$t/aar-files/$1"/*.aar; do
        [ -f "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir="$t/aar/$1/$name"
        mkdir -p "$dir"
        unjar "$(pwd)/$aar" "$dir"
        for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -f "$j" ]; then unjar "$(pwd)/$j" "$2"; fi
        done
    done
    rm -rf "$2/META-INF/MANIFEST.MF"
}
extract main "$t/classes"
extract test "$t/test-classes"

args=()
packages=()
for dir in "$t"/aar/main/*; do
    if [ -d "$dir/res" ]; then args+=(-S "$dir/res"); fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$p" ]; then packages+=("$p"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
res=()
if [ -d src/main/res ]; then res=(-S src/main/res); fi

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" "${args[@]}" "${assets[@]}" \
    -J "$t/generated-sources/r" \
    --custom-package "$pkg" \
    --extra-packages "$extra" \
    -F "$t/resources.ap_"
