#!/usr/bin/env bash
# Lays out target/src-main: a tree of links to src/main/java without the files that the README lists under
# "Files outside the build" (lines "- `path`: why", paths relative to src/main/java).
set -euo pipefail
ROOT=$1; OUT=$2
rm -rf "$OUT"; mkdir -p "$OUT"; cp -rl "$ROOT/src/main/java/." "$OUT/"
sed -n '/^## Files outside the build/,/^## /p' "$ROOT/README.md" | sed -n 's/^- `\([^`]*\)`.*/\1/p' |
  while read -r f; do rm -rf "$OUT"/$f; done
