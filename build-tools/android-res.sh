#!/usr/bin/env bash
# Unpacks AARs and compiles Android resources with Debian's aapt2 (package aapt) for the Maven build.
#   usage: android-res.sh <project basedir> <build dir> <app package>
# Inputs : src/main/AndroidManifest.xml, src/main/res, and every AAR copied by
#          maven-dependency-plugin (copy-dependencies, includeTypes=aar) into <build dir>/aar-files
# Outputs: <build dir>/aars/<name>/                    (each AAR unpacked)
#          <build dir>/classes/**                      (each AAR's classes.jar and libs/*.jar)
#          <build dir>/generated-sources/r/**/R.java  (app package + every AAR package)
#          <build dir>/android/resources.ap_           (binary resources for Robolectric)
#          <build dir>/generated-test-resources/robolectric/com/android/tools/test_config.properties
set -euo pipefail
BASE=$1; OUT=$2; APP_PKG=$3
AAPT2=${AAPT2:-aapt2}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v "$AAPT2" >/dev/null 2>&1 || [ ! -f "$FRAMEWORK" ]; then
  echo "android-res.sh: need '$AAPT2' and $FRAMEWORK: run 'apt-get install -y aapt android-framework-res'" >&2
  exit 1
fi

JAR=${JAR:-jar}

# 1. unpack AARs (the JDK's jar tool reads zip files), put their classes on the class path
mkdir -p "$OUT/aars" "$OUT/classes"
for aar in "$OUT"/aar-files/*.aar; do
  [ -e "$aar" ] || continue
  d=$OUT/aars/$(basename "$aar" .aar)
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && "$JAR" xf "$aar")
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$OUT/classes" && "$JAR" xf "$j")
  done
done
rm -rf "$OUT/classes/META-INF/MANIFEST.MF"

GEN=$OUT/generated-sources/r
APKDIR=$OUT/android
CFG=$OUT/generated-test-resources/robolectric/com/android/tools
rm -rf "$GEN"; mkdir -p "$GEN" "$APKDIR" "$CFG"

# 2. compile resources with aapt2 (aapt v1 rejects the <id> tags and repeated styleable
#    attrs of current AndroidX AARs): one flat-file zip per AAR (cached), one for the app
COMPILED=$OUT/android/compiled
mkdir -p "$COMPILED"
overlays=()
pkgs=()
for d in "$OUT"/aars/*/; do
  d=${d%/}; n=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    z=$COMPILED/$n.zip
    [ -f "$z" ] && [ "$z" -nt "$d" ] || "$AAPT2" compile --dir "$d/res" -o "$z"
    overlays+=(-R "$z")
  fi
  if [ -f "$d/AndroidManifest.xml" ] && [ -s "$d/R.txt" ]; then
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | grep -o 'package="[^"]*"' | head -n1 | cut -d'"' -f2 || true)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && pkgs+=("$p")
  fi
done
rm -f "$COMPILED/_app.zip"
"$AAPT2" compile --dir "$BASE/src/main/res" -o "$COMPILED/_app.zip"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# 3. link: libraries as overlays, the app last so that it wins; R.java for every package
"$AAPT2" link --auto-add-overlay \
  -I "$FRAMEWORK" \
  --manifest "$BASE/src/main/AndroidManifest.xml" \
  "${overlays[@]}" -R "$COMPILED/_app.zip" \
  --java "$GEN" \
  --extra-packages "$extra" \
  -A "$BASE/src/main/assets" \
  -o "$APKDIR/resources.ap_"

# Robolectric reads the assets from resources.ap_ (aapt2 link -A above)
assets=$BASE/src/main/assets
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$APKDIR/resources.ap_
android_merged_assets=$assets
android_custom_package=$APP_PKG
PROPS
echo "android-res.sh: R for $APP_PKG + ${#pkgs[@]} library packages, $(( ${#overlays[@]} / 2 )) library res dirs"
