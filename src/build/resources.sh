#!/usr/bin/env bash
# Called by the pom with the paths of the AARs: puts their classes into target/classes and has
# Debian's aapt make R (for the app and each AAR's package) and the resource package that
# Robolectric loads through com/android/tools/test_config.properties.
set -e
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
i=0; res=; pkgs=
for a in "$@"; do
  i=$((i + 1)); d=$t/aar/$i
  unzip -qo "$a" -d $d
  for j in $d/classes.jar $d/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes; fi
  done
  if [ -d $d/res ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ \
  -J $t/generated-sources/r -S src/main/res $res --extra-packages "${pkgs#:}"
echo "android_resource_apk=$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
