#!/bin/bash
# Builds the app and runs every test. Dependencies are resolved first; Maven then runs offline
# inside a private network namespace (./ns-run).
set -e
cd "$(dirname "$0")"
mvn -B -q test -DskipTests
mvn -B -q dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.5.2
./ns-run mvn -B -o test "$@"
