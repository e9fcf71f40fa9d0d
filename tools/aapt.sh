#!/usr/bin/env bash
# Makes R for the app and every library package, and the compiled resources (.ap_), with Debian's aapt;
# then tells Robolectric where they are (com/android/tools/test_config.properties on the test classpath).
# Usage: tools/aapt.sh <folder of the AARs, each unpacked here> <build folder>
set -euo pipefail
aars=$1 target=$2
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/aapt" "$target/test-classes/com/android/tools"
res=(-S src/main/res) packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ "$dir" -nt "$aar" ] || { rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && jar xf "$aar"); }
done
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  [ -f "$dir/AndroidManifest.xml" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  # aapt cannot read the short <id name=".."/> form of these three; the app declares their ids.
  case $name in androidx.lifecycle.lifecycle-runtime|androidx.lifecycle.lifecycle-viewmodel|androidx.savedstate.savedstate) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/aapt/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$target/aapt" && pwd)/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.selnevo.solaflex
PROPS
