#!/usr/bin/env bash
# Run by Maven before compiling. Unpacks the AARs that dependency:copy-dependencies put in
# target/aar: their classes go to target/classes (the test libraries' to target/test-classes),
# and Debian's aapt makes R for the app and for each library, and the resource package that
# Robolectric reads (target/app.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-x && mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=()
for aar in $(find $t/aar -name '*.aar' | sort); do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    case "$aar" in
        */androidx/test/*) out=$t/test-classes ;;
        *) out=$t/classes ;;
    esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
    [ $out = $t/classes ] || continue
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/app.ap_
