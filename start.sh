#!/bin/bash
# Starts the host stand-in with the plug-in on a documentation folder: bash start.sh FOLDER
# It reads typed commands (see README) from standard input until "quit".
set -e
here="$(cd "$(dirname "$0")" && pwd)"
source "$here/jdk.sh"
# The last part of the root module list is the one whose class path holds all the others.
module="$(awk '/<modules>/{f=1;next} /<\/modules>/{exit} f' "$here/pom.xml" | sed -n 's|.*<module>\(.*\)</module>.*|\1|p' | tail -1)"
cd "$here"
if [ ! -f "$module/target/classpath.txt" ] || [ -n "$(find . -name '*.kt' -newer "$module/target/classpath.txt" -o -name '*.java' -newer "$module/target/classpath.txt" -o -name 'pom.xml' -newer "$module/target/classpath.txt" | head -1)" ]; then
  mvn -q -B install -DskipTests >&2
  mvn -q -B -pl "$module" dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
  # The plug-in leaves an unchanged class path file as it was: its time marks this build.
  touch "$module/target/classpath.txt"
fi
display=()
# The host is a desktop program: without a display it runs on a virtual one.
if [ -z "$DISPLAY" ]; then display=(xvfb-run -a); fi
classpath="$module/target/classes:$(cat "$module/target/classpath.txt")"
tracker=()
# With TRACKER_DIR set, the tracker stand-in (project SE, the one the plug-in reports to) runs on a free loopback port,
# keeps the issues it receives in that folder, and the setting wrs.tracker.url points the plug-in at it.
if [ -n "$TRACKER_DIR" ]; then
  address="$(mktemp)"
  java -cp "$classpath" tracker.Tracker "$TRACKER_DIR" 0 SE > "$address" &
  tracker_pid=$!
  trap 'kill $tracker_pid' EXIT
  until grep -q "listens on" "$address"; do kill -0 $tracker_pid || exit 1; sleep 0.2; done
  tracker=(-Dwrs.tracker.url="$(sed -n 's/.* listens on //p' "$address")")
  rm -f "$address"
fi
"${display[@]}" java -Dstub.config.dir="${STUB_CONFIG_DIR:-$HOME/.config/docs-host-stand-in}" "${tracker[@]}" \
  -cp "$classpath" host.Start "$@"
