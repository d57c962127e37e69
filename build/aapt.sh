#!/usr/bin/env bash
# Build step, run by Maven in generate-sources (see pom.xml):
# 1. each AAR that Maven copied to target/aars unpacked beside it, its classes into target/classes (target/test-aars: into target/test-classes), where the
#    compiler and the tests find them, as Maven puts no AAR on a class path;
# 2. Debian's aapt compiles src/main/res with each AAR's res/ into R.java for the app, for every package whose R
#    the code imports and for each library's own package, and into target/resources.ap_, the resource package that
#    Robolectric's default (binary) resource mode reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
target=$base/target
aars=$target/aars
framework=/usr/share/android-framework-res/framework-res.apk

if [ ! -f "$target/classes/.aar-classes" ]; then
  for aar in "$aars"/*.aar "$target"/test-aars/*.aar; do
    dir=${aar%.aar}
    classes=$target/classes
    [[ $aar == "$target"/test-aars/* ]] && classes=$target/test-classes
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
  done
  rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"
  touch "$target/classes/.aar-classes"
fi

packages=com.aldatro.bus.base:com.aldatro.bus.sns:com.evvenix.advert:com.evvenix.anzoplayer:com.evvenix.base:com.evvenix.evvenix_find_center:com.evvenix.res:com.evvenix.support.lib.dialogs:com.fenvaza:com.resource:com.common:com.evvenix.support.lib.album
resources=(-S "$base/src/main/res")
for aar in "$aars"/*/; do
  if [ -d "$aar/res" ]; then
    resources+=(-S "$aar/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${resources[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$packages"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.aldatro
PROPS
