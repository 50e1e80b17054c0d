#!/usr/bin/env bash
# Resource step for the Maven build (called by maven-antrun-plugin in generate-sources, after
# maven-dependency-plugin:copy-dependencies copied every AAR to target/aars/).
#  - unzips each AAR to target/aar/<name>/ and its classes.jar + libs/*.jar into target/classes
#  - generates R.java for the app package, the extra app packages and every AAR package whose code uses its R
#  - builds the binary resource APK target/resources.ap_ (resources.arsc + compiled XML + manifest + assets)
#  - writes com/android/tools/test_config.properties into target/test-classes for Robolectric
set -euo pipefail

BASEDIR=$(cd "${1:-.}" && pwd)
T="$BASEDIR/target"
AARS="$T/aar"
GEN="$T/generated-sources/aapt"
ASSETS="$T/merged-assets"
APK="$T/resources.ap_"
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
APP_EXTRA_PACKAGES=(com.ixrodex com.ixrodex.lenovo)

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

manifest_pkg() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

rm -rf "$GEN" "$ASSETS" "$AARS"
mkdir -p "$GEN" "$ASSETS" "$AARS" "$T/classes"

for f in "$T"/aars/*.aar; do
  d="$AARS/$(basename "$f" .aar)"
  unzip -q -o "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"
  done
done

APP_PKG=$(manifest_pkg "$MANIFEST")
res_args=(-S "$BASEDIR/src/main/res")
all_classes=$(mktemp)
trap 'rm -f "$all_classes"' EXIT
declare -A aar_pkgs=()
for aar in "$AARS"/*/; do
  aar=${aar%/}
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then res_args+=(-S "$aar/res"); fi
  if [ -d "$aar/assets" ]; then cp -R "$aar/assets/." "$ASSETS/"; fi
  if [ -f "$aar/AndroidManifest.xml" ]; then aar_pkgs[$(manifest_pkg "$aar/AndroidManifest.xml")]=1; fi
  if [ -f "$aar/classes.jar" ]; then unzip -p "$aar/classes.jar" '*.class' >> "$all_classes" 2>/dev/null || true; fi
done
if [ -d "$BASEDIR/src/main/assets" ]; then cp -R "$BASEDIR/src/main/assets/." "$ASSETS/"; fi

# Library packages whose bytecode references <pkg>/R$<type> need their own R class at run time.
extra=("${APP_EXTRA_PACKAGES[@]}")
for p in $(printf '%s\n' "${!aar_pkgs[@]}" | sort); do
  [ "$p" = "$APP_PKG" ] && continue
  if grep -qaF "${p//.//}/R\$" "$all_classes"; then extra+=("$p"); fi
done
extra_csv=$(IFS=:; echo "${extra[*]}")
echo "[aapt] app package: $APP_PKG"
echo "[aapt] extra packages: $extra_csv"
echo "[aapt] resource dirs: $(( ${#res_args[@]} / 2 ))"

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  -A "$ASSETS" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  -F "$APK" \
  --extra-packages "$extra_csv"

# BuildConfig, as the Android build would generate it.
mkdir -p "$GEN/${APP_PKG//.//}"
cat > "$GEN/${APP_PKG//.//}/BuildConfig.java" <<JAVA
package $APP_PKG;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$APP_PKG";
}
JAVA

# Robolectric "build system API" config (binary resources mode), read from the test class path.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
echo "[aapt] wrote $APK and test_config.properties"
