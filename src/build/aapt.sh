#!/bin/sh
# Puts the AARs that Maven copied into <build>/aar on the class path (their classes.jar unzipped into
# <build>/classes) and links the app's and every AAR's resources with Debian's aapt, which writes R
# for the app and each library package. Writes Robolectric's test_config.properties.
set -e
B=$1
T=$2
X="$T/aar-x"
rm -rf "$X"
mkdir -p "$X" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=""
pkgs=""
for a in "$T"/aar/*.aar; do
  d="$X/$(basename "$a" .aar)"
  mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'; fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$p" ]; then pkgs="$pkgs${pkgs:+:}$p"; fi
done
assets=""
if [ -d "$B/src/main/assets" ]; then assets="-A $B/src/main/assets"; fi
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
{
  echo "android_merged_manifest=$B/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$T/resources.ap_"
  if [ -d "$B/src/main/assets" ]; then echo "android_merged_assets=$B/src/main/assets"; fi
} > "$T/test-classes/com/android/tools/test_config.properties"
