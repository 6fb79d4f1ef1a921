#!/bin/bash
# Build step run by Maven (generate-sources): puts the AAR dependencies' classes on the class path,
# links src/main/res with their resources into target/res.apk with Debian's aapt2, writes R for
# com.tds.tools and every library package, and points Robolectric at the apk.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar" "$t/flat" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/flat" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
tr ':' '\n' < "$t/aars-main.txt" | sort > "$t/aars-main.list"
tr ':' '\n' < "$t/aars-all.txt" | sort > "$t/aars-all.list"
links=()
while read -r aar; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'; fi
  links+=(--extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  if [ -d "$d/res" ]; then
    aapt2 compile --dir "$d/res" -o "$d.zip"
    links+=(-R "$d.zip")
  fi
done < "$t/aars-main.list"
# AARs that only the tests use (androidx.test from Robolectric): classes only.
comm -13 "$t/aars-main.list" "$t/aars-all.list" | while read -r aar; do
  unzip -qo "$aar" classes.jar -d "$t/aar/test"
  unzip -qo "$t/aar/test/classes.jar" -d "$t/test-classes" -x 'META-INF/*'
done
aapt2 compile --dir src/main/res -o "$t/flat/main.zip"
rm -f "$t/res.apk"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --java "$t/generated-sources/r" --auto-add-overlay "${links[@]}" -R "$t/flat/main.zip" -o "$t/res.apk"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$t/res.apk" "$PWD/src/main/AndroidManifest.xml" \
  > "$t/test-classes/com/android/tools/test_config.properties"
