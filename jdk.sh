# Sourced by build.sh, start.sh and .ci/run: sets JAVA_HOME to a JDK of 21 or newer when the default java is older.
java_major() { "$1" -version 2>&1 | sed -n 's/.*version "\([0-9]*\).*/\1/p' | head -1; }
if [ -z "$JAVA_HOME" ] || [ "$(java_major "$JAVA_HOME/bin/java")" -lt 21 ] 2>/dev/null; then
  if [ "$(java_major java)" -lt 21 ] 2>/dev/null || ! command -v java >/dev/null; then
    for j in /usr/lib/jvm/*; do
      if [ -x "$j/bin/javac" ] && [ "$(java_major "$j/bin/java")" -ge 21 ] 2>/dev/null; then export JAVA_HOME="$j"; break; fi
    done
  else
    export JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")"
  fi
fi
export PATH="$JAVA_HOME/bin:$PATH"
# Maven's own libraries warn about sun.misc.Unsafe on JDK 24 and newer.
if [ "$(java_major "$JAVA_HOME/bin/java")" -ge 24 ] 2>/dev/null; then export MAVEN_OPTS="${MAVEN_OPTS:+$MAVEN_OPTS }--sun-misc-unsafe-memory-access=allow"; fi
