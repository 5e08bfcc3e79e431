#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AndroidX/material AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the class path, and links
# the app's resources with theirs through Debian's aapt 1 into target/resources.ap_ and R sources.
# Usage: build-resources.sh <framework-res.apk>
set -euo pipefail
fw="$1"
t=target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"

unpack() { # $1: scope folder under target/aars, $2: where the classes go
  for a in "$t"/aars/"$1"/*.aar; do
    [ -e "$a" ] || continue
    d="$t/aar/$(basename "$a" .aar)"
    [ -d "$d" ] && continue
    unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*'
    done
    if [ -d "$d/res" ]; then
      # aapt 1 rejects three aapt2-isms that these AARs hold.
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  done
}
unpack compile "$t/classes"
unpack test "$t/test-classes"

# Link again only when the manifest, the resources or the AARs changed.
if [ -f "$t/resources.ap_" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml "$t/aars" -newer "$t/resources.ap_" | head -1)" ]; then
  exit 0
fi
args=()
packages=""
for d in "$t"/aar/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages="${packages:+$packages:}$p"
  fi
done
rm -rf "$t/generated-sources/r"
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 29 \
  -M src/main/AndroidManifest.xml -I "$fw" -S src/main/res "${args[@]}" \
  --extra-packages "$packages" -J "$t/generated-sources/r" -F "$t/resources.ap_"
