#!/usr/bin/env bash
# Links src/main/res into target/resources.ap_ with the ids that R.java gives (R.java stays the one R
# class), and unpacks androidx.test monitor's classes for the Robolectric tests.
# Usage: build-res.sh BUILD_DIR MAVEN_LOCAL_REPOSITORY
set -euo pipefail
cd "$(dirname "$0")"
out=${1:-target}
repo=${2:-$HOME/.m2/repository}
mkdir -p "$out/res"
awk '/static final class/ {t = $5} / int [A-Za-z0-9_]+ = / && t != "styleable" {sub(";", "", $7); printf "com.selnefen.lvbb:%s/%s = 0x%x\n", t, $5, $7}' \
  src/main/java/com/selnefen/lvbb/R.java > "$out/res/ids.txt"
rm -f "$out/res/res.zip"
aapt2 compile --dir src/main/res -o "$out/res/res.zip"
aapt2 link -o "$out/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml -A src/main/assets --stable-ids "$out/res/ids.txt" "$out/res/res.zip"
aar="$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar"
if [ ! -f "$out/androidx-test-monitor.jar" ]; then
  python3 -c 'import sys, zipfile; data = zipfile.ZipFile(sys.argv[1]).read("classes.jar"); open(sys.argv[2], "wb").write(data)' \
    "$aar" "$out/androidx-test-monitor.jar"
fi
