#!/usr/bin/env bash
# The app's start command: builds it, then runs it under Robolectric (KioskShell) with standard
# input for commands. Options are passed as -Dname=value before the command's own words, e.g.
#   build/start.sh -Dkiosk.backend=off
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -ntp -DskipTests test-compile < /dev/null
mvn -B -q -ntp dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath < /dev/null >/dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -XX:CompileCommand=quiet -XX:CompileCommand=exclude,android.content.pm.ComponentInfo::* --add-opens java.base/java.io=ALL-UNNAMED -Djdk.net.hosts.file=stubs/backend/hosts "$@" \
    -cp "target/test-classes:target/classes:$(cat target/test.classpath)" \
    org.junit.runner.JUnitCore com.telmelix.android.kiosk.KioskShell
