#!/bin/bash
# The start: serves the sample feed (stubs/feed) with python3's http.server on 127.0.0.1:8765, points the
# Remote Config stand-in at the sample template, launches the app under Robolectric (StartApp: first start,
# "select" on the game list, then the results page), and stops the server at the end.
# Extra arguments go to Maven, e.g. -Dstart.page=statistics or -Dstart.dir=/tmp.
set -e
cd "$(dirname "$0")"
python3 -m http.server 8765 --bind 127.0.0.1 --directory stubs/feed >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtestOutputToFile=false -Dremoteconfig.template="$PWD/stubs/feed/template.json" \
  -Dstart.select=true -Dstart.page=game_results "$@" 2>&1 | grep -E '^(Page on screen|Screenshot):|ERROR|FAIL'
