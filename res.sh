#!/usr/bin/env bash
# Android build step without Gradle: unpacks the aars that Maven copied to target/aars, makes com.cyrimex.R
# and the resources apk with Debian's aapt, and tells Robolectric where they are.
set -eu
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar" "$T/gen"
mkdir -p "$T/aar" "$T/gen" "$T/classes" "$T/assets" "$T/classes/com/android/tools"
res=() pkgs=()
for a in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  [ -d "$d/res" ] || continue
  # aapt1 rejects <id> tags, formats on android: attrs and @id/ used before its @+id/.
  find "$d/res" -name '*.xml' -exec sed -i -E \
    's/<id /<item type="id" /g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g; s/<attr format="[^"]*" (name="android:)/<attr \1/g; s/"@id\//"@+id\//g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -J "$T/gen" -F "$T/resources.ap_"
# Each library's R extends the app's R classes, whose static fields it inherits.
R=$T/gen/com/cyrimex/R.java
sed -i 's/public static final class/public static class/' "$R"
kinds=$(sed -n 's/.*public static class \([a-z]*\) {.*/\1/p' "$R")
for p in "${pkgs[@]}"; do
  mkdir -p "$T/gen/${p//.//}"
  { echo "package $p; public final class R {"
    for k in $kinds; do echo "public static class $k extends com.cyrimex.R.$k {}"; done
    echo "}"; } > "$T/gen/${p//.//}/R.java"
done
javac -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.cyrimex
PROPS
