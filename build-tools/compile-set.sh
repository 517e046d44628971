#!/bin/bash
# usage: compile-set.sh REPO_DIR WORK_DIR
# Compiles every .java of REPO_DIR/src/main/java and REPO_DIR/stubs with javac, repeatedly dropping the
# files with errors, until what is left compiles. Writes WORK_DIR/bad.txt (files that don't compile),
# WORK_DIR/errN.txt (javac output per round; err1.txt has the errors of the whole tree).
# Then `python3 build-tools/set-excludes.py REPO_DIR WORK_DIR` writes bad.txt into pom.xml's <excludes>.
# Needs REPO_DIR/target from one `mvn -q generate-sources` (R.java and the AAR classes).
REPO=$(cd "$1" && pwd); W=$2; mkdir -p "$W"; cd "$REPO"
[ -f "$W/cp.txt" ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile="$W/cp.txt" >/dev/null
ALL=/root/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar
CP="$ALL:target/classes:$(tr ':' '\n' < "$W/cp.txt" | grep -v '\.aar$' | grep -v robolectric | grep -v junit | grep -v hamcrest | paste -sd:)"
find src/main/java stubs -name '*.java' | sort > "$W/all.txt"
echo src/main/java/com/google/android/gms/auth/api/R.java > "$W/bad.txt"
for i in $(seq 1 30); do
  grep -vxFf "$W/bad.txt" "$W/all.txt" > "$W/good.txt"
  rm -rf "$W/out"; mkdir -p "$W/out"
  javac -nowarn -proc:none -encoding UTF-8 -XDshould-stop.ifError=FLOW -Xmaxerrs 100000 -d "$W/out" -cp "$CP" @"$W/good.txt" $(find target/generated-sources/r -name '*.java') > "$W/err$i.txt" 2>&1
  n=$(grep -oE '^(src|stubs|target)/[^:]+\.java' "$W/err$i.txt" | sort -u | tee "$W/newbad.txt" | wc -l)
  echo "round $i: $(wc -l < "$W/good.txt") files, $n with errors"
  [ "$n" = 0 ] && break
  cat "$W/newbad.txt" >> "$W/bad.txt"
done
