#!/usr/bin/env bash
# Compiles the manifest and src/main/res (with the libraries' res) by Debian's aapt against the framework,
# writing R.java for the app's package and, with the same ids, the SDK's and the libraries' R packages.
set -euo pipefail
ROOT=$1; T=$2; AARRES=$3; APP_PKG=com.pelbevan.thehindu.android
EXTRA=com.valtalia.lib.enews:com.valtalia.administration:com.valtalia.bookmark:com.valtalia.enewsportal
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/aapt; rm -rf "$GEN"; mkdir -p "$GEN" "$T/test-classes/com/android/tools"
S=(); while read -r d; do S+=(-S "$d"); done < "$AARRES/dirs.txt"
P=$EXTRA; while read -r p; do P="$P:$p"; done < "$AARRES/packages.txt"
A=(); [ -d "$ROOT/src/main/assets" ] && A=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$ROOT/src/main/AndroidManifest.xml" \
  -S "$ROOT/src/main/res" "${S[@]}" "${A[@]}" -I "$FW" --custom-package "$APP_PKG" --extra-packages "$P" \
  -J "$GEN" -F "$T/resources.ap_"
find "$GEN" -name R.java -print0 | xargs -0 sed -i 's/_zzandroid_/_android_/g'
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$ROOT/src/main/AndroidManifest.xml" "$T/resources.ap_" "$APP_PKG" > "$T/test-classes/com/android/tools/test_config.properties"
