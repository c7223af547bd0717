#!/bin/bash
# Unpacks the AAR dependencies that Maven copied to the build folder's aar-files and makes R and
# resources.ap_ with Debian's aapt (run by pom.xml at generate-sources).
set -e
T="${1:-target}"
mkdir -p $T/aars $T/classes $T/generated-sources/r
RES=()
PKGS=com.library
for aar in $T/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aars/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
        values="$dir/res/values/values.xml"
        [ -f "$values" ] && sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$values"
    fi
    [ -d "$dir/res" ] && RES+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ -d "$dir/res" ] && PKGS="$PKGS:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" \
    -J $T/generated-sources/r -F $T/resources.ap_
