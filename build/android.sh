#!/usr/bin/env bash
# Android part of the Maven build: fetches the Cordova framework and whitelist plugin sources from the
# npm registry, unpacks the support libraries' AARs (classes into target/classes, test AARs into
# target/test-classes), runs aapt over the app's and the AARs' resources to make R and resources.ap_,
# and writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
cordova=$1 whitelist=$2

if [ ! -d "$t/cordova-src/org/apache/cordova/whitelist" ]; then
  rm -rf "$t/npm" "$t/cordova-src" && mkdir -p "$t/npm" "$t/cordova-src"
  (cd "$t/npm" && npm pack --silent "cordova-android@$cordova" "cordova-plugin-whitelist@$whitelist" >/dev/null)
  for f in "$t"/npm/*.tgz; do mkdir -p "${f%.tgz}" && tar xzf "$f" -C "${f%.tgz}"; done
  cp -r "$t"/npm/cordova-android-*/package/framework/src/org "$t/cordova-src/"
  mkdir -p "$t/cordova-src/org/apache/cordova/whitelist"
  cp "$t"/npm/cordova-plugin-whitelist-*/package/src/android/*.java "$t/cordova-src/org/apache/cordova/whitelist/"
fi

unpack() { # $1 aar folder, $2 classes folder
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d=$t/aar/$(basename "$a" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$a" -d "$d"
    fi
    mkdir -p "$2"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
unpack "$t/aars" "$t/classes"
unpack "$t/test-aars" "$t/test-classes"

args=(-S "$root/src/main/res") pkgs=()
for a in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -f "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$t/generated-sources/r"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" \
  "${args[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.pelsania.xom
PROPS
