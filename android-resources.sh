#!/usr/bin/env bash
# Called by Maven (generate-sources) from target/: unpacks each AAR in place, puts its classes and
# jars on the main or test class path, then lets Debian's aapt write R (for the app and every
# library that has resources) and the resources APK that Robolectric loads.
set -e
basedir=$1
mkdir -p classes test-classes generated-sources/r
for scope in main test; do
  out=classes; [ $scope = test ] && out=test-classes
  for f in aar/$scope/*/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}
    [ -d "$d" ] && continue
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d $out
    done
  done
done
args=(); pkgs=()
for d in aar/main/*/*/; do
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
aapt package -f -m --auto-add-overlay -M "$basedir/src/main/AndroidManifest.xml" \
  -S "$basedir/src/main/res" "${args[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F res.ap_
mkdir -p test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.lorvilio.dguard_android\n' \
  "$basedir/src/main/AndroidManifest.xml" "$PWD/res.ap_" > test-classes/com/android/tools/test_config.properties
