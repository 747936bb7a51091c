#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the unpacked AARs on the class
# path, has Debian's aapt make R for the app, the SDK and each AAR from src/main/res and the AARs'
# res/, and the resource APK that Robolectric loads, named in test_config.properties.
set -euo pipefail
base=$1 out=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(-S "$base/src/main/res")
packages=(com.renlevex.visiomoveessential)
for file in "$out"/aar/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$out/classes" -x 'META-INF/*'
  if [ -d "$aar/res" ]; then
    res+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
# Assets: src/main/assets, plus each sample venue of the stand-in engine (stubs/venue/<name>/)
# zipped as the asset bundle venue/<name>.zip (builder mapPath "asset://venue/<name>.zip")
mkdir -p "$out/assets/venue"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$out/assets/"
for venue in "$base"/stubs/venue/*/; do
  rm -f "$out/assets/venue/$(basename "$venue").zip"
  (cd "$venue" && zip -qrX "$out/assets/venue/$(basename "$venue").zip" .)
done
assets=(-A "$out/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$framework" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$out/assets
android_custom_package=com.fenvaza.mallcomm
PROPS
