#!/usr/bin/env bash
# Run by pom.xml (generate-sources): unpacks the AARs, puts their classes on the classpath (target/classes),
# patches their aapt2-only resource syntax for Debian's aapt v1, compiles src/main/res with the AARs' res into
# R.java (app + every library package) and the resource APK, and writes the test config Robolectric reads.
set -euo pipefail
T=$1 PKG=$2
cd "$(dirname "$0")/.."
AARS=$T/aars
if [ ! -f "$AARS/.done" ] || [ -n "$(find "$T/aar-files" -newer "$AARS/.done" -name '*.aar')" ]; then
  rm -rf "$AARS" && mkdir -p "$AARS" "$T/classes"
  for f in "$T"/aar-files/*.aar; do
    d=$AARS/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
  done
  # aapt2-only syntax -> aapt v1: <id name/>, re-declared android: attrs with a format, fractions as <dimen>,
  # @id/ used before @+id/, and <macro> (inlined where used, then removed).
  find "$AARS" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<id name="([^"]+)"\s*/>}{<item name="$1" type="id"/>}g;
    s{<id name="([^"]+)"\s*>\s*</id>}{<item name="$1" type="id"/>}g;
    s{<attr format="[^"]*" name="(android:[^"]+)"\s*/>}{<attr name="$1"/>}g;
    s{<attr name="(android:[^"]+)" format="[^"]*"\s*/>}{<attr name="$1"/>}g;
    s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item name="$1" type="dimen">$2</item>}g;'
  find "$AARS" -path '*/res/*' -not -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
  find "$AARS" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -0ne 'print "$1\t$2\n" while m{<macro name="([^"]+)">([^<]*)</macro>}g' > "$T/macros.txt"
  if [ -s "$T/macros.txt" ]; then
    grep -rlZ '@macro/\|<macro ' "$AARS" --include='*.xml' | xargs -0 -r perl -0pi -e '
      BEGIN { local $/ = "\n"; open(M, "<", "'"$T"'/macros.txt"); while (<M>) { chomp; my ($k, $v) = split /\t/, $_, 2; $m{$k} = $v } }
      for my $i (1..5) { s{\@macro/([\w.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge }
      s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;'
  fi
  touch "$AARS/.done"
fi

RES=() PKGS=()
for d in "$AARS"/*/; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then PKGS+=("$(perl -ne 'print $1 if /\bpackage="([^"]+)"/' "$d/AndroidManifest.xml")"); fi
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$T/android-fw" \
  -S src/main/res "${RES[@]}" "${ASSETS[@]}" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

# A hand-kept R.java in src/main/java wins over the generated one.
R=${PKG//./\/}/R.java
[ -f "src/main/java/$R" ] && rm -f "$T/generated-sources/r/$R"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$PKG
EOF
