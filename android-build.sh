#!/bin/sh
# Run by Maven (generate-sources): puts the aars' classes on the class paths, makes R and
# target/resources.ap_ with Debian's aapt, and tells Robolectric where they are.
set -e
t=$PWD/target
res="-S src/main/res" pkgs=""
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
unpack() { # aar, folder for its classes
    d=$t/aar/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
}
for a in "$t"/test-aars/*.aar; do unpack "$a" "$t/test-classes"; done
for a in "$t"/aars/*.aar; do
    unpack "$a" "$t/classes"
    [ ! -d "$d/res" ] || res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    -F "$t/resources.ap_" --extra-packages "${pkgs#:}"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=moe.seldato.gd.gkquery\n' \
    "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
