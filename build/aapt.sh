#!/usr/bin/env bash
# Runs before compile (Maven's generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class paths, merges the app's and the libraries' assets, and runs
# Debian's aapt over all resources. That gives R for the app and for every library package, and
# target/app.ap_, the resource package that Robolectric loads through test_config.properties.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
out=target
rm -rf "$out/aar-x" "$out/assets-merged" "$out/generated-sources/r"
mkdir -p "$out/aar-x" "$out/assets-merged" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$out"/aars/*.aar; do
    dir="$out/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    # Test-only libraries (androidx.test) go on the test class path alone.
    classes="$out/classes"
    case "$(basename "$aar")" in androidx.test*) classes="$out/test-classes" ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -x 'META-INF/*' -d "$classes"
    [ "$classes" = "$out/test-classes" ] && continue
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$out/assets-merged/"
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
cp -r src/main/assets/. "$out/assets-merged/"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A "$out/assets-merged" -I "$framework" \
    -J "$out/generated-sources/r" --extra-packages "$extra" \
    -F "$out/app.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$out/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$out/assets-merged
PROPS
