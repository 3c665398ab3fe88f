#!/bin/bash
# Run by Maven (generate-sources): puts the AARs' classes on the class paths, merges their assets,
# runs aapt (R sources + resource apk) and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/assets"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/assets"
res= pkgs=
for a in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  case $a in */aar-test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  unzip -qo "$d/classes.jar" -d "$out"
  [ -d "$d/res" ] && res="$res -S $d/res"
  [ -s "$d/R.txt" ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res $res --auto-add-overlay \
  --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk \
  -A "$T/assets" -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.calvemex.betterleasing\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
