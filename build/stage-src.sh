#!/usr/bin/env bash
# Lays out target/src-main: a tree of hard links to src/main/java without the files that the README lists under
# "Files outside the build" (lines "- `path`: why", paths relative to src/main/java, globs allowed).
# STAGE_INCLUDE may name a file of such paths to compile anyway (work on a compile cycle before it closes).
set -euo pipefail
ROOT=$1; OUT=$2
rm -rf "$OUT"; mkdir -p "$OUT"; cp -rl "$ROOT/src/main/java/." "$OUT/"
keep=$(cat "${STAGE_INCLUDE:-/dev/null}" 2>/dev/null || true)
sed -n '/^## Files outside the build/,/^## /p' "$ROOT/README.md" | sed -n 's/^- `\([^`]*\)`.*/\1/p' |
  while read -r f; do grep -qxF "$f" <<< "$keep" || rm -rf "$OUT"/$f; done
