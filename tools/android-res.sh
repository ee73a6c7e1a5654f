#!/bin/bash
# Called by exec-maven-plugin in generate-sources:  android-res.sh <module basedir> <build dir>
# Input : <build>/aar/main/*.aar and <build>/aar/test/*.aar (copied by maven-dependency-plugin)
# Output: AAR classes unzipped into <build>/classes (main) and <build>/test-classes (test)
#         <build>/generated-sources/aapt/**/R.java  (module package + every AAR package)
#         <build>/resources.ap_                      (binary resource APK for Robolectric)
#         <build>/test-classes/com/android/tools/test_config.properties
set -euo pipefail
BASE=$(cd "$1" && pwd); mkdir -p "$2"; BUILD=$(cd "$2" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
X=$BUILD/aar/x                      # exploded AARs
GEN=$BUILD/generated-sources/aapt
APK=$BUILD/resources.ap_
mkdir -p "$BUILD/classes" "$BUILD/test-classes/com/android/tools" "$X"
rm -rf "$GEN"; mkdir -p "$GEN"

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

RES_ARGS=(); PKGS=()
for scope in main test; do
  [ -d "$BUILD/aar/$scope" ] || continue
  dest=$BUILD/classes; [ $scope = test ] && dest=$BUILD/test-classes
  for aar in "$BUILD/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    n=$(basename "$aar" .aar); d=$X/$n
    if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
      # aapt (v1) does not know the <id name=".."/> tag that aapt2-era AARs use in values
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*values*' -name '*.xml' -exec \
          sed -i -E 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g' {} +
      fi
      touch "$d/.done"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$dest"; fi
    done
    rm -f "$dest/META-INF/MANIFEST.MF"
    if [ $scope = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      RES_ARGS+=(-S "$d/res")
    fi
    if [ $scope = main ]; then PKGS+=("$(pkg_of "$d/AndroidManifest.xml")"); fi
  done
done

if [ ! -f "$MANIFEST" ]; then echo "android-res: no AndroidManifest.xml, AAR classes only"; exit 0; fi
PACKAGE=$(pkg_of "$MANIFEST")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -v "^$PACKAGE\$" | sort -u | paste -sd: -)
OWN_RES=(); [ -d "$BASE/src/main/res" ] && OWN_RES=(-S "$BASE/src/main/res")
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
NCI=(); [ "${NON_CONSTANT_IDS:-true}" = true ] && NCI=(--non-constant-id)

# one aapt run produces R.java for all packages AND the APK, so ids always match
"$AAPT" package -f -m --auto-add-overlay "${NCI[@]}" \
  -M "$MANIFEST" "${OWN_RES[@]}" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} \
  --output-text-symbols "$BUILD" \
  -F "$APK"

cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$PACKAGE
EOF
echo "android-res: package=$PACKAGE aars-with-res=$(( ${#RES_ARGS[@]} / 2 )) extra-packages=$(echo "$EXTRA" | tr ':' '\n' | grep -c . || true)"
