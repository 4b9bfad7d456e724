#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project directory, after
# maven-dependency-plugin copied the AARs to target/aar-files (main) and target/test-aar-files (test).
#  1. unpacks each AAR to target/aar/NAME; its classes.jar (and libs/*.jar) go into target/classes
#     (test AARs: target/test-classes), which Maven puts on the compile and test class paths
#  2. aapt: R.java with final ids for the app and for each library package whose classes use their
#     own R, into target/generated-sources/r, and the resource package target/resources.ap_
#  3. writes com/android/tools/test_config.properties, which tells Robolectric where these are
set -euo pipefail
shopt -s nullglob
T=target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

res=() pkgs=()
for f in "$T"/aar-files/*.aar "$T"/test-aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  case $f in "$T"/test-aar-files/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$out"; done
  [ "$out" = "$T/classes" ] || continue
  # androidx 1.0.0 is support 28.0.0 renamed: the same resources, which aapt refuses twice
  case $d in */androidx.*) ;; *) [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res") ;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  if unzip -p "$d/classes.jar" | grep -a "${pkg//.//}/R\\$" >/dev/null; then pkgs+=("$pkg"); fi
done

extra=(); [ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -I "$FRAMEWORK_RES" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" "${extra[@]}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# aapt writes a Manifest.java (the manifest's <permission>s) beside each R.java: the app has its own
find "$T/generated-sources/r" -name Manifest.java -delete

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.tm.lged
PROPS
