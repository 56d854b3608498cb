#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources) with: TARGET_DIR SOURCES_DIR
# - puts the classes of every unpacked AAR on the class path (target/classes);
# - compiles the app's res/ with every AAR's res/ through Debian's aapt into the R classes
#   (one per package) and a resource package for Robolectric;
# - encrypts the settings files into the assets folder target/assets;
# - writes Robolectric's test_config.properties.
set -euo pipefail
target=$1; sources=$2
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$target/classes"
mkdir -p "$target/aar"
for file in "$target"/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  [ -d "$target/aar/$name" ] || unzip -qo "$file" -d "$target/aar/$name"
done
res_args=()
[ -d "$root/src/main/res" ] && res_args+=(-S "$root/src/main/res")
packages=()
for aar in "$target"/aar/*/; do
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes"
  done
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] || continue
  res_args+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
# Assets: src/main/assets (if any) plus the settings files src/main/settings/*.properties, each
# encrypted the way PropertyLoader.loadEncryptedAsset reads it: CryptoEngine.decryptStream, AES-256-CBC
# with PKCS#5 padding, key = keyParts 1, 3, 2 (32 bytes), IV = keyParts 4, 5, 6 (16 bytes).
assets="$target/assets"
rm -rf "$assets"
mkdir -p "$assets"
[ -d "$root/src/main/assets" ] && cp -R "$root/src/main/assets/." "$assets/"
command -v openssl >/dev/null || { echo "openssl is missing: apt-get install openssl" >&2; exit 1; }
loader="$root/src/main/java/util/security/PropertyLoader.java"
key_part() {  # hex of PropertyLoader's "byte[] keyPartN = {...};"
  sed -n "s/.*byte\[\] keyPart$1 = {\(.*\)};.*/\1/p" "$loader" | tr ',' '\n' |
    awk 'NF { printf "%02x", ($1 + 256) % 256 }'
}
key=$(key_part 1)$(key_part 3)$(key_part 2)
iv=$(key_part 4)$(key_part 5)$(key_part 6)
[ ${#key} = 64 ] && [ ${#iv} = 32 ] || { echo "key parts not found in $loader" >&2; exit 1; }
for file in "$root"/src/main/settings/*.properties; do
  openssl enc -aes-256-cbc -K "$key" -iv "$iv" -in "$file" -out "$assets/$(basename "$file")"
done
asset_args=(-A "$assets")
extra=$(IFS=:; echo "${packages[*]}")

mkdir -p "$sources"
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$extra" \
  -J "$sources" \
  -F "$target/resources.ap_"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_resource_apk=$target/resources.ap_
android_custom_package=eu.quamera.netsid.internal
PROPS
