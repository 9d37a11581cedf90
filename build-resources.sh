#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the support library's AARs (copied to target/aars)
# into target/classes, and links the app's resources with Debian's aapt, writing R for the app
# and the libraries into target/generated-sources/r and the resources APK that Robolectric loads.
set -euo pipefail
mkdir -p target/aar target/classes target/generated-sources/r
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
done
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -M src/main/AndroidManifest.xml -S src/main/res \
    -S target/aar/com.android.support.appcompat-v7-28.0.0/res \
    -S target/aar/com.android.support.support-compat-28.0.0/res \
    -S target/aar/com.android.support.coordinatorlayout-28.0.0/res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
