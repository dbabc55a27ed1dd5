#!/usr/bin/env bash
# Starts the game: the stand-in server on 127.0.0.1:5999, then the MIDlet in MicroEmulator (240x320).
# Run it under xvfb-run on a machine with no display.
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
java stubs/StandInServer.java 5999 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
java -cp target/microemulator.jar:target/game.jar org.microemu.app.Main \
  --resizableDevice 240 320 Nothing.main.GameMidlet
