#!/bin/bash
# Unpacks the libraries' .aar files (classes into the build's classes folder), then compiles src/main/res with
# their res into resources.ap_ and writes R.java for the app and for each library.
# Argument: the build folder (Maven's ${buildDir}, target by default).
set -e
cd "$(dirname "$0")"
T=${1:-target}
args=() pkgs=()
mkdir -p "$T/classes" "$T/test-classes"
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -q -o "$a" classes.jar 'res/*' AndroidManifest.xml -d "$d" || true
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
  [ -d "$d/res" ] || continue
  # aapt reads <item type="id"> where newer libraries write <id>
  find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g; /<attr name="android:lStar"\/>/d' {} +
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in "$T"/aar/test/*.aar; do
  [ -f "$a" ] || continue
  unzip -q -o -p "$a" classes.jar > "$T/aar/test/classes.jar" && unzip -q -o "$T/aar/test/classes.jar" -d "$T/test-classes" -x 'META-INF/*'
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}" | sed 's/androidx.lifecycle.viewmodel.savedstate:\?//')"
# android:lStar is newer than the framework that aapt reads: its index falls back to the library's own lStar
for r in $(grep -rl 'ColorStateListItem_lStar' "$T/generated-sources/r"); do
  sed -i 's/\(.*int \)ColorStateListItem_lStar\( = [0-9]*;\)/&\n\1ColorStateListItem_android_lStar\2/' "$r"
done
