#!/usr/bin/env bash
# Makes the app's sources, class path and resources ready for kotlinc, javac and Robolectric:
#  1. copies src/main/java less the files named in build/excluded-sources.txt into target/src-main;
#  2. unzips every AAR that Maven copied to target/aar/{main,test}: its classes go onto the class path
#     (target/classes, or target/test-classes for test AARs), its res/ is rewritten for aapt1 (res_compat.py);
#  3. runs Debian's aapt once over the app's res and the AARs' res: R.java for the app and every library
#     package, and the resource APK that Robolectric's binary resource mode loads;
#  4. writes Robolectric's test_config.properties.
set -euo pipefail
base=$1; pkg=$2
t=$base/target
cd "$base"

rm -rf "$t/src-main"; mkdir -p "$t/src-main"
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) > "$t/all-sources.txt"
grep -v '^\s*#' build/excluded-sources.txt | sed '/^\s*$/d' | sort > "$t/excluded.txt" || true
comm -23 "$t/all-sources.txt" "$t/excluded.txt" > "$t/included.txt"
tar -C src/main/java -cf - -T "$t/included.txt" | tar -C "$t/src-main" -xf -
# SOURCES_ONLY=1 (with a target/ already built once) redoes only the copy above
if [ "${SOURCES_ONLY:-}" = 1 ] && [ -f "$t/resources.ap_" ]; then exit 0; fi

mkdir -p "$t/classes" "$t/test-classes" "$t/aars"
res_dirs=(); packages=()
for kind in main test; do
  [ -d "$t/aar/$kind" ] || continue
  dest=$t/classes; [ "$kind" = test ] && dest=$t/test-classes
  for aar in "$t"/aar/$kind/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aars/$kind/$name
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*'; fi
    if [ -d "$dir/libs" ]; then for j in "$dir"/libs/*.jar; do unzip -q -o "$j" -d "$dest" -x 'META-INF/*'; done; fi
    # kotlinc finds a Kotlin library's top-level functions (viewModelScope, bundleOf, Koin's DSL)
    # through its META-INF/*.kotlin_module, so those are kept
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$dest" 2>/dev/null || true; fi
    if [ "$kind" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      python3 build/res_compat.py "$dir/res" "$dir/res-aapt1"
      res_dirs+=(-S "$dir/res-aapt1")
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && packages+=("$p")
    fi
  done
done

python3 build/res_compat.py src/main/res "$t/res-app"
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$t/res-app" "${res_dirs[@]}" "${assets[@]}" \
  -J "$t/generated-sources/r" --extra-packages "$extra" \
  -F "$t/resources.ap_"
python3 build/res_compat.py --fix-r "$t/generated-sources/r" "$t/res-app"

mkdir -p "$t/test-classes/com/android/tools"
{
  echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$t/resources.ap_"
  echo "android_custom_package=$pkg"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$base/src/main/assets"; fi
} > "$t/test-classes/com/android/tools/test_config.properties"
