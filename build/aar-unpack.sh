#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to $1/aar: classes (and libs/*.jar) into $1/classes,
# res/ into $1/aar-res/<name>/res for aapt, with the fixes aapt1 and the API-29 framework need (sanitize-res.pl).
set -euo pipefail
T=$1; HERE=$(cd "$(dirname "$0")" && pwd); FW=/usr/share/android-framework-res/framework-res.apk
R=$T/aar-res; rm -rf "$R"; mkdir -p "$R" "$T/classes"; : > "$R/dirs.txt"; : > "$R/packages.txt"
for a in "$T"/aar/*.aar; do
  n=$(basename "$a" .aar); d=$R/$n; mkdir -p "$d"
  unzip -qq -o "$a" 'classes.jar' 'libs/*.jar' 'AndroidManifest.xml' 'res/*' -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$T/classes"; done
  rm -rf "$d/classes.jar" "$d/libs"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    echo "$d/res" >> "$R/dirs.txt"
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 >> "$R/packages.txt"; fi
done
rm -f "$T/classes/module-info.class" "$T/classes/META-INF/MANIFEST.MF"
find "$R" -mindepth 3 -maxdepth 3 -type d -path '*/res/*' -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
aapt dump resources "$FW" | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' > "$R/fw-attrs.txt"
find "$R" -path '*/res/*' -name '*.xml' -print0 | xargs -0 perl "$HERE/sanitize-res.pl" "$R/fw-attrs.txt"
