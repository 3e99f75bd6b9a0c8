#!/usr/bin/env bash
# Starts the Minecraft server stand-in with the built plugin (build first: mvn verify). It lays out
# server/ (git-ignored), starts the AntiVirus server stand-in in the background on a free local
# port with server/avserver/data.json, and runs the server in the foreground, every http call of
# the plugin sent to the stand-in through the JVM's proxy setting. Type "stop" to end both.
set -eu
cd "$(dirname "$0")/.."
stubs=$PWD/stubs/target
mkdir -p server/plugins server/avserver
cp antivirus/target/AntiVirus.jar server/plugins/AntiVirus.jar
[ -f server/avserver/data.json ] || echo '{"version": "1.3", "maintace": false}' > server/avserver/data.json
java -cp "$stubs/stubs.jar:$stubs/lib/*" standin.AvServer 0 server/avserver/data.json > server/avserver.log 2>&1 &
av=$!
trap 'kill $av 2>/dev/null' EXIT
until grep -q '127.0.0.1:' server/avserver.log; do kill -0 $av; sleep 0.2; done
port=$(sed -n 's/.*127\.0\.0\.1:\([0-9]*\).*/\1/p' server/avserver.log)
cd server
java -Xshare:off --add-opens java.base/java.net=ALL-UNNAMED \
	-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
	-cp "$stubs/stubs.jar:$stubs/lib/snakeyaml.jar" standin.MinecraftServer
