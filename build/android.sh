#!/usr/bin/env bash
# The build's Android step (run by Maven in generate-sources):
# unpacks the AARs that Maven lists, compiles the resources with Debian's aapt into R and a resource APK,
# writes each library's R from its R.txt, and Robolectric's test_config.properties.
set -euo pipefail
T=target
A=$T/android
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$A/aar" "$GEN" && mkdir -p "$A/aar" "$GEN" "$T/classes" "$T/test-classes"

unpack() {  # $1 = AAR, $2 = class folder
  local d=$A/aar/$(basename "$1" .aar)
  [ -d "$d" ] && return 0
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  if [ -d "$d/res" ]; then  # what aapt 1 can't read in library resources
    find "$d/res" -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  echo "$d"
}

libs=()
for aar in $(tr ':' ' ' < "$A/aars-runtime.txt"); do d=$(unpack "$aar" "$T/classes"); [ -n "$d" ] && libs+=("$d"); done
for aar in $(tr ':' ' ' < "$A/aars-test.txt"); do unpack "$aar" "$T/test-classes" >/dev/null; done

res=(-S src/main/res)
for d in "${libs[@]}"; do [ -d "$d/res" ] && res+=(-S "$d/res"); done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -J "$GEN" -F "$A/resources.ap_" --output-text-symbols "$A" "${res[@]}" -A src/main/assets

# each library's R: its own symbols, with the ids aapt gave them in the app's R.txt
for d in "${libs[@]}"; do
  [ -f "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  out=$GEN/${pkg//.//}/R.java
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; sub(/^[^ ]+ [^ ]+ [^ ]+ /, ""); app[key] = $0; next }
    !seen[$2 " " $3]++ { key = $2 " " $3; v = (key in app) ? app[key] : ($1 == "int[]" ? "{ }" : "0")
      body[$2] = body[$2] "    public static " $1 " " $3 " = " v ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (t in body) print "  public static final class " t " {\n" body[t] "  }"
          print "}" }' "$A/R.txt" "$d/R.txt" > "$out"
done

mkdir -p "$T/test-classes/com/android/tools"
{ echo "android_resource_apk=$PWD/$A/resources.ap_"
  echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
  echo "android_custom_package=com.mivanix.tickets"; } > "$T/test-classes/com/android/tools/test_config.properties"
