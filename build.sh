#!/bin/bash
# Builds every joined part and runs all tests (JDK 21 or newer; picks one when the default java is older).
set -e
cd "$(dirname "$0")"
source ./jdk.sh
display=()
# The plug-in's tests start the host, a desktop program: without a display they run on a virtual one.
if [ -z "$DISPLAY" ]; then display=(xvfb-run -a); fi
"${display[@]}" mvn -B install "$@"
