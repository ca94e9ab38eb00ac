#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars (and target/aars-test),
# puts their classes on the class path, mends their resources for Debian's aapt (v1) and runs
# aapt once over the app's res/ and theirs: R for the app and every library, and the resource
# apk with the test config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
t=$top/target
rm -rf "$t/aar" "$t/generated-sources/aapt" "$t/aapt-ids"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/aapt" "$t/aapt-ids/values"

unpack() { # aar, class dir
  local name; name=$(basename "$1" .aar)
  mkdir -p "$t/aar/$name"
  unzip -q -o "$1" -d "$t/aar/$name"
  [ -f "$t/aar/$name/classes.jar" ] && unzip -q -o "$t/aar/$name/classes.jar" -d "$2"
  for j in "$t/aar/$name"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
  return 0
}
for a in "$t"/aars/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/aars-test/*.aar; do unpack "$a" "$t/test-classes"; done

resdirs=() packages=()
for d in "$t"/aar/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  [ -d "$d/res" ] || continue
  resdirs+=(-S "$d/res")
  # aapt v1: <id name=""/> is <item type="id" name=""/>, and an android: attr takes no format
  find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+)%</dimen>#<item name="\1" type="fraction">\2%</item>#g'
done
# material's layouts use ids before they define them: declare every @+id up front
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "$t"/aar/*/res 2>/dev/null | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'
} > "$t/aapt-ids/values/ids.xml"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'galdeto.asmira.viewer' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" -S "$t/aapt-ids" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$t/resources.ap_" -J "$t/generated-sources/aapt"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=galdeto.asmira.viewer
PROPS
