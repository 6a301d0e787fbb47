#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aar, puts the support library's classes into target/classes, and links the app's
# resources with the libraries' through Debian's aapt into R.java files and target/resources.apk,
# then tells Robolectric where they are (com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")"
base=$(pwd)
aars=target/aar
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$base/$aar")
        # androidx.test's classes go on the test class path only (pom.xml, surefire)
        case "$dir" in
            */androidx.test.*) ;;
            *) [ -f "$dir/classes.jar" ] && (cd target/classes && jar xf "$base/$dir/classes.jar") ;;
        esac
    fi
    if [ -s "$dir/R.txt" ]; then
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r --extra-packages "$extra" \
    -F target/resources.apk
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/resources.apk
android_custom_package=talvalio.blower
PROPS
