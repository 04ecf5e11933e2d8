#!/usr/bin/env bash
# Turns the Android resources into R classes and a resource apk with Debian's aapt, puts the AAR libraries'
# classes on the class path (Maven does not), writes Robolectric's test config and the portal stand-in's TLS keys.
# Run by Maven (generate-sources) from the project root.
set -euo pipefail
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

# AARs: unpack each, and put its classes (classes.jar, libs/*.jar) into the output folder of its scope.
unpack() { # aar-folder classes-folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir=$T/aar/$name
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
            # aapt (1) knows ids only as <item type="id">
            find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -e "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
            done
        fi
    done
}
unpack $T/aars $T/classes
unpack $T/aars-test $T/test-classes

# Resources: the app's first, the libraries' as overlays; one R class per package.
args=(-S src/main/res)
packages=org.calribex.mobile
for dir in $T/aar/*/; do
    name=$(basename "$dir")
    [ -e "$T/aars/$name.aar" ] || continue
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
rm -f $T/resources.ap_
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${args[@]}" -A src/main/assets \
    -I "$FRAMEWORK" --extra-packages "$packages" -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.midatia.calribex.player.launcher
PROPS

# The portal stand-in's key pair (CN=localhost) and a trust store holding its certificate, for the app's JVM.
if [ ! -e $T/portal.p12 ]; then
    keytool -genkeypair -alias portal -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext SAN=dns:localhost,ip:127.0.0.1 -keystore $T/portal.p12 -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias portal -keystore $T/portal.p12 -storepass changeit -file $T/portal.cer
    keytool -importcert -noprompt -alias portal -file $T/portal.cer -keystore $T/portal-trust.p12 -storetype PKCS12 -storepass changeit
fi
