#!/usr/bin/env bash
# Build steps Maven has no plugin for, run by maven-antrun-plugin at generate-sources:
#  1. copy src/main/java and src/test/java to target/src-build and target/test-src-build, less the
#     files named in the pom's build.excluded;
#  2. unpack each AAR (target/aar/main, target/aar/test) and put its classes on the class path
#     (target/classes, target/test-classes);
#  3. package the manifest, res, the AARs' res and the assets with Debian's aapt into
#     target/android/app.ap_, which Robolectric loads, and write the AARs' R classes.
# Usage: android-build.sh <project dir> <build dir>; EXCLUDED holds the left-out file names.
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$out/src-build" "$out/test-src-build"
mkdir -p "$out/src-build" "$out/test-src-build"
cp -r "$base/src/main/java/." "$out/src-build/"
[ -d "$base/src/test/java" ] && cp -r "$base/src/test/java/." "$out/test-src-build/"
for name in ${EXCLUDED:-}; do
  rm -f "$out/src-build/com/zalvetro/pro/$name" "$out/test-src-build/com/zalvetro/pro/$name"
done

android="$out/android"
rm -rf "$android/res" "$out/generated-sources/aapt"
mkdir -p "$android/res" "$android/manifest" "$out/generated-sources/aapt" "$out/classes" "$out/test-classes"
packages=()
for kind in main test; do
  classes="$out/classes"
  [ "$kind" = test ] && classes="$out/test-classes"
  for aar in "$out/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$android/unpacked/$name"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      cp -r "$dir/res" "$android/res/$name"
      # Debian's aapt reads neither <id name="x"/> nor attributes newer than its framework-res.apk.
      find "$android/res/$name" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' \
        -e 's#<id name="([^"]*)">([^<]*)</id>#<item name="\1" type="id">\2</item>#g' \
        -e '/<attr name="android:lStar"\s*\/>/d' {} +
      packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

# Robolectric starts activities from the packaged manifest; Compose's test rule needs ComponentActivity
# there, as ui-test-manifest would merge it in.
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="false" />\n    </application>#' \
  "$base/src/main/AndroidManifest.xml" > "$android/manifest/AndroidManifest.xml"

args=(package -f -m --auto-add-overlay --non-constant-id
  -M "$android/manifest/AndroidManifest.xml" -S "$base/src/main/res")
for dir in "$android/res"/*/; do args+=(-S "$dir"); done
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
args+=(-I "$framework" --extra-packages "$extra" -J "$out/generated-sources/aapt" -F "$android/app.ap_")
aapt "${args[@]}"
# The app's own R.java is checked in, with ids that res/values/public.xml keeps.
rm -f "$out/generated-sources/aapt/com/zalvetro/pro/R.java"
