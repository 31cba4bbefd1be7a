#!/usr/bin/env bash
# Compiles app + AAR resources with Debian's aapt (v1) and writes:
#   $OUT/aapt/resources.ap_            resource apk (resources.arsc + compiled xml)  -> Robolectric
#   $OUT/generated-sources/r/**/R.java  R for the app package and every AAR package
#   $OUT/test-classes/com/android/tools/test_config.properties  -> Robolectric (binary resources)
# Also unpacks each AAR copied by maven-dependency-plugin to <build-dir>/aar-files into <build-dir>/aar/<name>/
# and extracts its classes.jar and libs/*.jar into <build-dir>/classes (so they are on the compile/test classpath).
# Usage: aapt-res.sh <basedir> <build-dir>
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$2; mkdir -p "$OUT"; OUT=$(cd "$OUT" && pwd)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

AARS=$OUT/aar
WORK=$OUT/aapt
command -v unzip >/dev/null || { echo "unzip not found: apt-get install -y unzip" >&2; exit 1; }

# 1. unpack the AARs (plexus-archiver has no 'aar' unarchiver, so maven-dependency-plugin only copies them):
#    aar-files/*.aar (compile+runtime scope) -> classes/, aar-files-test/*.aar (test scope) -> test-classes/
rm -rf "$AARS"; mkdir -p "$AARS" "$OUT/classes" "$OUT/test-classes" "$OUT/tmp"
for spec in "aar-files:classes" "aar-files-test:test-classes"; do
  src=$OUT/${spec%%:*}; dst=$OUT/${spec##*:}
  for f in "$src"/*.aar; do
    [ -e "$f" ] || continue
    d=$AARS/$(basename "$f" .aar)
    mkdir -p "$d" && unzip -qq -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      # keep META-INF/*.kotlin_module: kotlinc needs them to see top-level/extension functions (core-ktx etc.)
      if [ -f "$j" ]; then unzip -qq -o "$j" -d "$dst"; fi
    done
  done
  rm -f "$dst/META-INF/MANIFEST.MF"
done
# SqlBrite 3.2.0 names the pre-androidx support SQLite classes; give it the androidx.sqlite ones
python3 "$BASE/tools/jetify.py" "$OUT/classes/com/squareup/sqlbrite3" android/arch/persistence/db/ androidx/sqlite/db/

GEN=$OUT/generated-sources/r
rm -rf "$WORK" "$GEN"; mkdir -p "$WORK/lib-res" "$GEN"

MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
cp "$MANIFEST" "$WORK/AndroidManifest.xml"

SARGS=(-S "$BASE/src/main/res")     # left-most -S wins, so app resources first
PKGS=()
if [ -d "$AARS" ]; then
  for d in "$AARS"/*/; do
    [ -f "$d/AndroidManifest.xml" ] || continue
    n=$(basename "$d")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # an R class is needed only for AARs with symbols (an empty R.txt means its code uses no R)
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && { [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; }; then
      PKGS+=("$pkg")
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      cp -r "$d/res" "$WORK/lib-res/$n"
      SARGS+=(-S "$WORK/lib-res/$n")
    fi
  done
fi

# aapt v1 vs. aapt2-era AAR resources:
#  1. <id name="x"/>            -> <item type="id" name="x"/>   (aapt v1: "Found tag id where item is expected")
#  2. android:lStar (API 31) is unknown to the API 29 framework-res.apk: replace it in
#     declare-styleables by a local attr "android_lStar" so the R field
#     R.styleable.ColorStateListItem_android_lStar that androidx.core's bytecode reads still exists.
find "$WORK/lib-res" -type f -name '*.xml' -path '*/values*' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +

EXTRA=()
if [ ${#PKGS[@]} -gt 0 ]; then
  EXTRA=(--extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)")
fi

"$AAPT" package -f -m --auto-add-overlay \
  -M "$WORK/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${SARGS[@]}" \
  -J "$GEN" \
  -F "$WORK/resources.ap_" \
  "${EXTRA[@]}"

CFG=$OUT/test-classes/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$WORK/AndroidManifest.xml
android_resource_apk=$WORK/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files, $((${#SARGS[@]}/2)) res dirs -> $WORK/resources.ap_"
