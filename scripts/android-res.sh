#!/usr/bin/env bash
# There is no Android Gradle plugin here: this unpacks the AARs that Maven copied, links the app's
# and the libraries' resources with Debian's aapt into R and an apk for Robolectric, and puts the
# libraries' classes on the class paths. Args: the project folder and the build folder.
set -euo pipefail
base=$1 out=$2 apk=$2/app-res.apk
if [ -f "$apk" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$out/aar-files" -newer "$apk" | head -1)" ]; then
    exit 0
fi
res=() assets=() pkgs=()
for scope in main test; do
    classes=$out/classes
    [ $scope = test ] && classes=$out/test-classes
    mkdir -p "$classes"
    for aar in "$out"/aar-files/$scope/*.aar; do
        d=$out/aar/$scope/$(basename "$aar" .aar)
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
        done
        [ $scope = main ] || continue
        if [ -d "$d/res" ]; then
            # aapt 1 reads neither <id name=""/> nor formats on android: attrs, nor ids used before "@+id/".
            find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
            find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
            res+=(-S "$d/res")
        fi
        [ -d "$d/assets" ] && assets+=(-A "$d/assets")
        if [ -s "$d/R.txt" ]; then
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$out/generated-sources/r" -F "$apk"
mkdir -p "$out/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.weldaza.beatzbarre\n' \
    "$base/src/main/AndroidManifest.xml" "$apk" > "$out/test-classes/com/android/tools/test_config.properties"
