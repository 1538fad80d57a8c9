#!/bin/bash
# Unpacks the support-library AARs (classes into target/classes, res for aapt) and generates R with aapt.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar; mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
for f in $T/aars/*.aar; do n=$(basename $f .aar); mkdir -p $T/aar/$n; unzip -q -o $f -d $T/aar/$n; [ -f $T/aar/$n/classes.jar ] && unzip -q -o $T/aar/$n/classes.jar -d $T/classes; done
RES=""; PKGS=""
for d in $T/aar/*; do if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then RES="$RES -S $d/res"; PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $RES --extra-packages "${PKGS#:}" -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
printf "android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.ixretec.company\n" "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
