#!/bin/bash
# Starts the program: the stand-in servers, then MainActivity on the Robolectric host, inside a
# private network namespace; prints each tab and writes target/screenshots/tab1..4.png.
set -e
cd "$(dirname "$0")"
mvn -B -q test -DskipTests
mvn -B -q dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.5.2
./ns-run mvn -B -o -q test -Dtest=stubs.host.Start -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false | grep -oE "== tab.*|screenshot:.*|Tests run.*|FAIL.*" || true
