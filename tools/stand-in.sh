#!/usr/bin/env bash
# Builds the stand-in site (stubs/site) and starts it in the background on 127.0.0.1:80 and :443;
# returns once it answers (SITE_ADDRESS binds it to another loopback address). Its certificate and trust store are made in target/stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/stand-in
mkdir -p "$out/classes"
[ -f "$out/pid" ] && kill "$(cat "$out/pid")" 2>/dev/null && sleep 1
javac -d "$out/classes" stubs/site/*.java
java -cp "$out/classes" Site "$out" "${SITE_ADDRESS:-127.0.0.1}" > "$out/site.log" 2>&1 &
echo $! > "$out/pid"
for _ in $(seq 1 100); do
  if (exec 3<>/dev/tcp/${SITE_ADDRESS:-127.0.0.1}/443) 2>/dev/null; then exit 0; fi
  sleep 0.2
done
cat "$out/site.log"
exit 1
