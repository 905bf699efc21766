#!/usr/bin/env bash
# Android build steps Maven lacks: puts the classes of the unpacked AARs on the class path, runs Debian's aapt
# over the app's and the AARs' resources (R.java for the app and each library package, a resources apk), and
# tells Robolectric where the manifest and that apk are. Usage: build/aapt.sh BUILD_DIR
set -euo pipefail
cd "$(dirname "$0")/.."
bd=$1
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$bd/classes" "$bd/test-classes/com/android/tools" "$bd/generated-sources/r"
res=() pkgs=()
for f in "$bd"/aars/*.aar "$bd"/test-aars/*.aar; do
  [ -d "${f%.aar}" ] || unzip -qo "$f" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "${f%.aar}" 2>/dev/null || true
done
for aar in "$bd"/aars/*/; do
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$bd/classes" || [ $? = 11 ]; fi
  done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$bd"/test-aars/*/; do
  if [ ! -d "$bd/aars/$(basename "$aar")" ] && [ -f "$aar/classes.jar" ]; then
    unzip -qo "$aar/classes.jar" -d "$bd/test-classes" || [ $? = 11 ]
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I "$framework" -J "$bd/generated-sources/r" -F "$bd/resources.apk"
cat > "$bd/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$bd/resources.apk
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.allatia.shanqi
PROPS
