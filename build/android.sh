#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in generate-sources:
#  1. unpack every AAR that maven-dependency-plugin copied to target/aar-files and put the classes
#     of its classes.jar into target/classes (Maven keeps AARs off the class path);
#  2. link the app's res/ over every AAR's res/ with Debian's aapt into R (for the manifest's
#     package, the test app's package and each AAR's own package) and the resources apk that
#     Robolectric reads;
#  3. build the native player stand-in (stubs/native) into target/native for java.library.path.
# Usage: android.sh <target dir> <java home>
set -euo pipefail
target=$1
java_home=$2
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aars"
mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r" "$target/native"
res_dirs=(-S "$root/src/main/res")
packages=com.ralnovia.a4dlivelibapp
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aars/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd "$target/classes" && jar xf "$dir/classes.jar")
    fi
    if [ -d "$dir/res" ]; then
        res_dirs+=(-S "$dir/res")
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done
rm -rf "$target/classes/META-INF"

aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" "${res_dirs[@]}" -I "$framework" \
    --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libFDLivePlayerLib.so" "$root/stubs/native/FDLivePlayerLib.c" -lpthread
