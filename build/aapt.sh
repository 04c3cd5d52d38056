#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path and runs
# Debian's aapt once over the app's resources and theirs: R.java for the app and every library
# package, and the resources apk that Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aar=$target/aar
mkdir -p "$target/classes" "$aar/test-classes" "$target/generated-sources/r"

res_args=(-S "$base/src/main/res")
packages=()
for file in "$aar"/main/*.aar; do
  dir=$aar/unpacked/$(basename "$file" .aar)
  mkdir -p "$dir"
  unzip -qo "$file" -d "$dir"
  unzip -qo "$dir/classes.jar" -d "$target/classes"
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] || [ -s "$dir/R.txt" ]; then
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for file in "$aar"/test/*.aar; do
  [ -f "$file" ] || continue
  unzip -qo "$file" classes.jar -d "$aar/test-unpacked"
  unzip -qo "$aar/test-unpacked/classes.jar" -d "$aar/test-classes"
done

rm -rf "$target/classes/META-INF" "$aar/test-classes/META-INF"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.bitel.escudo.cleaner
PROPS
