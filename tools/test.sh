#!/usr/bin/env bash
# Builds the app and runs its tests under Robolectric against the stand-in site, which it starts and stops.
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/stand-in.sh
trap 'kill "$(cat target/stand-in/pid)" 2>/dev/null || true' EXIT
mvn -B test "$@"
