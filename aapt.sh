#!/bin/bash
# Unzips each AAR's classes.jar into target/classes and links src/main/res with the AARs' res by
# Debian's aapt: R classes for the app and every R package the code imports, and resources.ap_.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/generated-sources/r
S=(-S src/main/res); P=(com.cytetor.core com.cytetor.live drl.arch.hybrid com.quavovo.ailive com.quavovo.dialog com.chat.kit com.norbevio.lib_upload_file com.flyco.tablayout com.andremion.louvre)
for a in $T/aar/*.aar; do
  d=$T/aar/$(basename $a .aar); mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*'
  rm -f $d/res/layout*/material_clock*.xml $d/res/layout*/material_timepicker*.xml $d/res/layout*/material_radial_view_group.xml $d/res/layout*/material_textinput_timepicker.xml
  [ -d $d/res ] && S+=(-S $d/res)
  [ -f $d/AndroidManifest.xml ] && P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
extra=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${S[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages $extra -F $T/resources.ap_
# aapt writes no folder entries, and Robolectric lists an asset folder's subfolders by them
python3 -c 'import os,sys,zipfile
z = zipfile.ZipFile(sys.argv[1], "a")
[z.writestr(d.replace("src/main/", "", 1) + "/", "") for d, _, _ in os.walk("src/main/assets") if d != "src/main/assets"]
z.close()' $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.cytetor.quavovo
P
