#!/bin/bash
# Compiles the resources with aapt: R.java for the app and for each support library that has
# resources, the binary resource table Robolectric reads, and the support libraries' classes.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res) pkgs=()
for f in $t/aar/*.aar; do
  aar=${f%.aar}
  [ -d "$aar" ] || (mkdir -p "$aar" && cd "$aar" && jar xf "../$(basename "$f")")
  [ -f "$aar/classes.jar" ] && (cd $t/classes && jar xf "../../$aar/classes.jar" && rm -rf META-INF)
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
for f in $t/aar-test/*.aar; do
  [ -e "$f" ] && (mkdir -p $t/test-classes && cd $t/test-classes && jar xf "../aar-test/$(basename "$f")" classes.jar && jar xf classes.jar && rm -rf classes.jar META-INF)
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/app.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=com.dordelio.post
P
