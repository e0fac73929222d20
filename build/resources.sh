#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources): what the Android Gradle plugin does for an app.
# 1. Unpacks every AAR that Maven copied to target/aar and puts its classes in target/aar-classes
#    and target/classes, where javac and the tests find them. AARs built on the old support
#    library get their class references moved to androidx (jarjar, rules in build/jetify.rules).
# 2. Runs Debian's aapt over the app's and the AARs' resources: R.java for the app and for each
#    library package, and target/resources.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
SUPPORT_AARS="core-0.9.6.0 library-1.4.2 toastcompat-1.1.0 subsampling-scale-image-view-3.10.0"
mkdir -p $T/aar-classes $T/generated-sources/r $T/generated-resources/com/android/tools
for file in $T/aar/*.aar; do
  dir=${file%.aar}
  [ -d "$dir" ] && continue
  unzip -qo "$file" -d "$dir"
  name=$(basename "$dir")
  if [[ " $SUPPORT_AARS " == *" $name "* ]]; then
    java -cp "$T/tools/*" org.pantsbuild.jarjar.Main process build/jetify.rules "$dir/classes.jar" "$dir/jetified.jar"
    mv "$dir/jetified.jar" "$dir/classes.jar"
    # Their layouts name support-library views too: the same moves.
    { grep -rl 'android\.support\.v7\.widget' "$dir/res" 2>/dev/null || true; } | xargs -r sed -i -e 's/android\.support\.v7\.widget\.AppCompat/androidx.appcompat.widget.AppCompat/g' -e 's/android\.support\.v7\.widget\./androidx.recyclerview.widget./g'
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/aar-classes -x 'META-INF/*' || true
  done
done
mkdir -p $T/classes && cp -r $T/aar-classes/. $T/classes/
res_args=() packages=()
for aar in $T/aar/*/; do
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I $FRAMEWORK -J $T/generated-sources/r ${extra:+--extra-packages $extra} \
  -F $T/resources.ap_
cat > $T/generated-resources/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.dramenix.dragonmap
PROPS
