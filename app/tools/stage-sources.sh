#!/usr/bin/env bash
# Copies the app's sources to a staging folder, leaving out the files named (one path a line,
# relative to src/main/java; '#' starts a comment) in the exclusion list: the files that do not
# compile yet. Both compilers read the staging folder.
set -euo pipefail
src="$1"; list="$2"; out="$3"
rm -rf "$out"; mkdir -p "$out"
cp -r "$src"/. "$out"/
if [ -f "$list" ]; then
  sed 's/#.*//' "$list" | while read -r f; do [ -n "$f" ] && rm -f "$out/$f"; done
fi
echo "staged $(find "$out" -name '*.kt' -o -name '*.java' | wc -l) source files"
