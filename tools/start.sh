#!/usr/bin/env bash
# Starts the app: the stand-in site, then MainActivity under Robolectric, following into DisplayUrl and
# printing what the screen shows.
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/stand-in.sh
trap 'kill "$(cat target/stand-in/pid)" 2>/dev/null || true' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
