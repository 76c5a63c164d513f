#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see README and build notes): unpacks every AAR dependency
# (classes into target/classes, res for aapt), then runs Debian's aapt v1 once to make the R classes of the
# app, of com.jalbeno.library and of each library, and target/resources.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
LIST=$T/aar-paths.txt
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar $T/generated-sources/r
res_args=()
packages=com.jalbeno.library
for aar in $(tr ':' '\n' < "$LIST"); do
  [ -f "$aar" ] || continue
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    # aapt v1 reads no aapt2-only <id name=".."/> tags; ConstraintLayout-style attrs may carry a format twice.
    if [ -f "$d/res/values/values.xml" ]; then
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
    fi
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'
    done
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      packages="$packages:$pkg"
    fi
  fi
done
ap=$T/resources.ap_
if [ -f "$ap" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$LIST" -newer "$ap" 2>/dev/null | head -1)" ]; then
  exit 0
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res "${res_args[@]}" -A src/main/assets \
  --extra-packages "$packages" -J $T/generated-sources/r -F "$ap"
