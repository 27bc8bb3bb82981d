#!/usr/bin/env bash
# Run by maven-antrun-plugin in generate-sources.
#  1. unzip each AAR that maven-dependency-plugin copied to target/aar/{main,test}/
#  2. extract its classes.jar (+ libs/*.jar) into target/classes (main) / target/test-classes (test)
#  3. compile app + AAR resources with Debian's aapt (v1) in ONE invocation, so that
#     target/generated-sources/r/**/R.java (app package + every AAR package) and
#     target/resources.ap_ (read by Robolectric) carry the same resource ids.
# usage: android-prep.sh <basedir> <build.directory> <outputDirectory> <testOutputDirectory>
set -euo pipefail
BASEDIR=$1 TARGET=$2 CLASSES=$3 TEST_CLASSES=$4
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip missing: apt-get install -y unzip" >&2; exit 1; }

explode() { # <scope dir> <classes dest> [dir whose AARs to skip]
  local scope=$1 dest=$2 skip=${3:-} aar name dir jar
  mkdir -p "$dest"
  # sentinel in the classes dir: if that dir was wiped, extract everything again
  [ -f "$dest/.aar-classes" ] || rm -f "$scope"/*/.extracted
  for aar in "$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir=$scope/$name
    [ -n "$skip" ] && [ -e "$skip/$name.aar" ] && continue
    [ -f "$dir/.extracted" ] && [ "$dir/.extracted" -nt "$aar" ] && continue
    rm -rf "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      # keep META-INF (Kotlin AARs need META-INF/*.kotlin_module); the jar manifest is dropped below
      unzip -qq -o "$jar" -d "$dest"
    done
    rm -f "$dest/META-INF/MANIFEST.MF"
    touch "$dir/.extracted"
  done
  touch "$dest/.aar-classes"
}
explode "$TARGET/aar/main" "$CLASSES"
# test scope = Robolectric's androidx.test AARs; the copy also holds the main ones: skip those
explode "$TARGET/aar/test" "$TEST_CLASSES" "$TARGET/aar/main"

# App res first: with aapt v1 the first -S wins when a resource is defined twice.
res_args=(-S "$BASEDIR/src/main/res")
asset_args=()
[ -d "$BASEDIR/src/main/assets" ] && asset_args+=(-A "$BASEDIR/src/main/assets")
pkgs=()
for d in "$TARGET"/aar/main/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ] && asset_args+=(-A "$d/assets")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# Up to date? (keeps R.java's mtime, so javac/kotlinc see no change on a second run)
if [ -f "$APK" ] && [ -d "$GEN" ] && [ -f "$TARGET/aapt.args" ]; then
  newer=$(find "$MANIFEST" "$BASEDIR/src/main/res" "$BASEDIR/src/main/assets" "$TARGET"/aar/main/*.aar \
            -newer "$APK" -print -quit 2>/dev/null || true)
  if [ -z "$newer" ] && [ "$(cat "$TARGET/aapt.args")" = "${res_args[*]} ${asset_args[*]} $extra" ]; then
    echo "aapt: resources up to date"; exit 0
  fi
fi

rm -rf "$GEN" "$APK"
mkdir -p "$GEN"
echo "${res_args[*]} ${asset_args[*]} $extra" > "$TARGET/aapt.args"
set -x
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -J "$GEN" \
  -F "$APK" \
  --extra-packages "$extra"
