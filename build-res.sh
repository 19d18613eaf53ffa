#!/bin/sh
# Unpacks the AAR dependencies into the class folders and links all Android
# resources with Debian's aapt2 into R classes and a resource package that
# Robolectric loads.  Argument: Maven's target folder.
set -e
T="$1"
B="$(cd "$(dirname "$0")" && pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/reszip" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
rm -f "$T/reszip/"*.zip
LIBS=""
PKGS=""
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  dest="$T/classes"
  case "$name" in androidx.test*) dest="$T/test-classes" ;; esac
  if [ ! -f "$dest/.unpacked-$name" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    touch "$dest/.unpacked-$name"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$T/reszip/$name.zip"
    LIBS="$LIBS -R $T/reszip/$name.zip"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
done
APP=""
if [ -d "$B/src/main/res" ]; then
  aapt2 compile --dir "$B/src/main/res" -o "$T/reszip/app.zip"
  APP="-R $T/reszip/app.zip"
fi
EXTRA="org.galmerix.lib:org.galmerix.lib.sysphotoselector:org.galmerix.lib.sysoperation:org.galmerix.sysutillib"
EXTRA="$EXTRA:org.galmerix.instatextview:org.galmerix.instasticker:org.syneno.libkiracamera:org.videoplus.musicvideo.slideshowtemp"
EXTRA="$EXTRA:pub.devrel.easypermissions"
ASSETS=""
[ -d "$B/src/main/assets" ] && ASSETS="-A $B/src/main/assets"
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" --manifest "$B/src/main/AndroidManifest.xml" \
  --java "$T/generated-sources/r" --auto-add-overlay --no-version-vectors $LIBS $APP $ASSETS \
  --stable-ids "$B/stable-ids.txt" --extra-packages "$EXTRA$PKGS"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=kada.negativeimage.InvertImage
EOF
[ -d "$B/src/main/assets" ] && echo "android_merged_assets=$B/src/main/assets" >> "$T/test-classes/com/android/tools/test_config.properties"
exit 0
