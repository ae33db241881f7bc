#!/bin/bash
# Builds every joined part and runs all tests (JDK 21 or newer; picks one when the default java is older).
set -e
cd "$(dirname "$0")"
source ./jdk.sh
mvn -B install "$@"
