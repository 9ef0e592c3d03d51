#!/bin/sh
# Run by Maven (antrun, generate-sources) after maven-dependency-plugin copied the AARs to target/aars/{main,test}.
# 1) every AAR's classes.jar (+ libs/*.jar) is unzipped into target/classes or target/test-classes,
#    which are on the compile and test class paths (META-INF/*.kotlin_module must come along);
# 2) aapt: R.java for com.zaltazo.vendoke and for every AAR package with resources, and target/app.ap_;
# 3) test_config.properties points Robolectric at the manifest and app.ap_.
set -e
cd "$(dirname "$0")"; T=target; FW=/usr/share/android-framework-res/framework-res.apk
for c in unzip aapt; do command -v $c >/dev/null || { echo "android-prep: apt-get install $c" >&2; exit 1; }; done
[ -f $FW ] || { echo "android-prep: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
S=""; P=""
for kind in main test; do
  if [ $kind = main ]; then out=$T/classes; else out=$T/test-classes; fi
  for f in $T/aars/$kind/*.aar; do
    if [ ! -f "$f" ]; then continue; fi
    d=$T/aar/$(basename "$f" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d $out; fi
    done
    if [ $kind = main ] && [ -d "$d/res" ]; then S="$S -S $d/res"; fi
    if [ $kind = main ] && [ -s "$d/R.txt" ]; then
      P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
    fi
  done
done
# aapt (v1) can't read two things in AAR values: <id name=".."/> (rewritten to <item type="id">), and
# android: attributes newer than Debian's framework-res.apk (API 29), e.g. android:lStar (dropped).
aapt dump resources $FW | sed -n 's#.* android:attr/\([A-Za-z0-9_]*\):.*#\1#p' > $T/fw-attrs.txt
for f in $T/aar/*/res/values*/*.xml; do
  if [ ! -f "$f" ]; then continue; fi
  awk 'NR==FNR { ok[$1] = 1; next }
       match($0, /<attr name="android:[A-Za-z0-9_]+"/) && !(substr($0, RSTART + 20, RLENGTH - 21) in ok) { next }
       { print }' $T/fw-attrs.txt "$f" |
    sed 's#<id name=\("[^"]*"\)[[:space:]]*/>#<item type="id" name=\1/>#g' > "$f.tmp"
  mv "$f.tmp" "$f"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -I $FW \
  -J $T/generated-sources/r -F $T/app.ap_ --extra-packages "${P#:}"
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.zaltazo.vendoke
EOT
