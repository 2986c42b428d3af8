#!/usr/bin/env bash
# Makes R (app and library packages) and the resource APK that Robolectric reads,
# from src/main/res, the manifest, the assets and each AAR's res/ unpacked under target/aar
# (tools/aar_res_for_aapt1.py first rewrites the few newer resource forms that aapt v1 rejects).
set -euo pipefail
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
res=(-S src/main/res)
packages=()
# Each AAR's classes go on the class path through target/classes.
mkdir -p target/classes
for file in target/aar/*.aar; do
  aar=${file%.aar}
  if [ ! -d "$aar" ]; then
    mkdir -p "$aar"
    (cd "$aar" && jar xf "../$(basename "$file")")
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
      [ -f "$jar" ] && (cd target/classes && jar xf "../../$jar")
    done
  fi
done
for aar in target/aar/*/; do
  if [ -n "$(find "$aar/res" -type f 2>/dev/null | head -1)" ]; then
    python3 tools/aar_res_for_aapt1.py "$aar/res" >/dev/null
    res+=(-S "$aar/res")
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$package" ] && packages+=("$package")
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" -A src/main/assets \
  -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.elrilio.android
PROPS
