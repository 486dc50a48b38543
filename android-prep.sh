#!/usr/bin/env bash
# Prepares an Android app module for a Maven/Robolectric build without Gradle or the Android SDK.
#   1. unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}
#   2. patches a copy of the app res/ and the library res/ for aapt v1 (see patch_res)
#   3. links all resources with aapt v1 against framework-res.apk (API 29) into target/resources.ap_
#      and generates R.java for the app package and every library package (--extra-packages)
#   4. compiles the R classes and unpacks the AAR classes.jar files into target/android-classes
#      (main AARs) and target/android-test-classes (test-only AARs); the POM puts these on the
#      kotlin-maven-plugin class path and on surefire's additionalClasspathElements
#   5. writes com/android/tools/test_config.properties for Robolectric
# Needs: aapt, android-framework-res (apt), unzip, javac.
set -euo pipefail

BASEDIR=${1:?basedir}
BUILD="$BASEDIR/target"
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_RES_SRC="$BASEDIR/src/main/res"
APP_RES="$BUILD/app-res"   # patched copy of src/main/res (src stays untouched)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
UNPACK="$BUILD/aar-unpacked"
GEN="$BUILD/generated-sources/r"

for tool in aapt unzip javac; do
  command -v "$tool" >/dev/null || { echo "android-prep: '$tool' missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "android-prep: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
APP_PKG=$(pkg_of "$MANIFEST")

# target/aar is refilled by maven-dependency-plugin on every build; drop it afterwards so that
# AARs of a version that was since changed in the POM never linger there (copy-dependencies never deletes)
trap 'rm -rf "$BUILD/aar"' EXIT
rm -rf "$UNPACK" "$GEN"
CLASSES="$BUILD/android-classes"            # main AAR classes + all R classes (compile + test class path)
TEST_CLASSES="$BUILD/android-test-classes"  # test-only AAR classes (e.g. androidx.test:monitor), surefire only
rm -rf "$CLASSES" "$TEST_CLASSES"
mkdir -p "$UNPACK" "$GEN" "$CLASSES" "$TEST_CLASSES" "$BUILD/test-classes"

# aapt v1 compatibility patches (aapt2 accepts these, aapt v1 does not):
#  - <id name="x"/> in values            -> <item type="id" name="x"/>
#  - <attr format=".." name="android:x"/> -> <attr name="android:x"/>  (format of a framework attr redeclared)
#  - "@id/x" forward references in layouts/menus/xml -> "@+id/x"
patch_res() {
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
}
rm -rf "$APP_RES"; cp -r "$APP_RES_SRC" "$APP_RES"; patch_res "$APP_RES"

RES_ARGS=()
EXTRA_PKGS=()
for scope in main test; do
  [ -d "$BUILD/aar/$scope" ] || continue
  for aar in "$BUILD/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$UNPACK/$scope/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # classes: main AARs -> target/android-classes, test-only AARs -> target/android-test-classes
    dest="$CLASSES"; [ "$scope" = test ] && dest="$TEST_CLASSES"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest"
    if [ -d "$dir/libs" ]; then for j in "$dir"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$dest"; done; fi
    [ "$scope" = main ] || continue
    p=$(pkg_of "$dir/AndroidManifest.xml")
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && EXTRA_PKGS+=("$p")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      patch_res "$dir/res"
      RES_ARGS+=(-S "$dir/res")
    fi
  done
done

PKG_LIST=$(IFS=:; echo "${EXTRA_PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  --min-sdk-version 21 --target-sdk-version 30 \
  -M "$MANIFEST" -S "$APP_RES" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$PKG_LIST" \
  -J "$GEN" -F "$BUILD/resources.ap_"

javac -nowarn --release 11 -encoding UTF-8 -d "$CLASSES" $(find "$GEN" -name R.java)

cp "$MANIFEST" "$BUILD/AndroidManifest.xml"
mkdir -p "$BUILD/test-classes/com/android/tools"
cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BUILD/AndroidManifest.xml
android_resource_apk=$BUILD/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "android-prep: linked $(( ${#RES_ARGS[@]} / 2 )) library res dirs, R for $APP_PKG + ${#EXTRA_PKGS[@]} library packages"
