#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the Android archives that copy-dependencies left in
# target/android-archives, packages the resources with aapt for Robolectric, and writes the
# class-path file through which Robolectric finds them. It also makes the stand-in server's TLS key,
# which the tests' JVM trusts (pom.xml's argLine).
# Usage: bash build-android.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
archives=$target/android-archives
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/aapt"

for aar in "$archives"/*.aar; do
  name=$(basename "$aar" .aar)
  mkdir -p "$archives/$name"
  (cd "$archives/$name" && jar xf "$aar")
  # androidx.test comes with Robolectric, for the tests only
  case $name in androidx.test.*) out=$target/test-classes ;; *) out=$target/classes ;; esac
  if [ -f "$archives/$name/classes.jar" ]; then (cd "$out" && jar xf "$archives/$name/classes.jar"); fi
done
mkdir -p "$archives/ptr"
(cd "$archives/ptr" && jar xf "$archives"/com.github.chrisbanes.pulltorefresh.library-*.apklib)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res -S "$archives/ptr/res" -S "$archives/com.android.support.support-compat-28.0.0/res" \
  -A src/main/assets -I "$framework" \
  -F "$target/resources.ap_" -J "$target/generated-sources/aapt" \
  --custom-package com.handmark.pulltorefresh.library --extra-packages android.support.compat

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.obbera.reader
PROPS

[ -f "$target/stub-tls.p12" ] || keytool -genkeypair -alias stubserver -keyalg RSA -validity 3650 \
  -dname CN=api.service.example -ext SAN=dns:api.service.example,dns:graph.facebook.com \
  -keystore "$target/stub-tls.p12" -storetype PKCS12 -storepass stubserver -keypass stubserver
