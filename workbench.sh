#!/bin/bash
# Starts the Eclipse 4.26 IDE workbench (Debian's packages, plain Equinox) with this plug-in.
# Usage: ./workbench.sh [--test] [-data DIR | DIR]   (run `mvn -B -DskipTests package` first)
#   DIR      workspace folder; default a fresh target/workspace
#   --test   also installs the tests fragment; the exit code is the tests' result
#   JAVA_OPTS="-Dkey=value ..." passes options to the workbench's JVM.
set -e
TEST=; WS=
while [ $# -gt 0 ]; do
  case $1 in --test) TEST=1;; -data) WS=$2; shift;; *) WS=$1;; esac; shift
done
[ -z "$WS" ] || WS=$(realpath -m "$WS")
cd "$(dirname "$0")"
P=$PWD; T=$P/target; E=$T/eclipse; C=$E/configuration; J=/usr/share/java
H=${XDG_CACHE_HOME:-$HOME/.cache}/projectcreation-ui-host   # bundles fetched from Maven Central
[ -n "$WS" ] || { WS=$T/workspace; rm -rf "$WS"; }
PKGS="libeclipse-ui-ide-application-java libeclipse-ui-navigator-resources-java libequinox-launcher-java libswt-gtk-4-java
  libswt-gtk-4-jni libswt-cairo-gtk-4-jni libfelix-scr-java libequinox-event-java libeclipse-emf-ecore-change-java
  libbatik-java libcommons-jxpath-java libservlet-api-java libjna-java libxz-java maven xvfb xdotool imagemagick
  junit4 libhamcrest-java"
dpkg -s $PKGS >/dev/null 2>&1 || { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $PKGS; }
PLUGIN=$T/com.st.stm32cube.common.projectcreation.ui-1.0.0.jar; FRAGMENT=$T/com.st.stm32cube.common.projectcreation.ui-1.0.0-tests.jar
for f in $PLUGIN ${TEST:+$FRAGMENT}; do [ -f "$f" ] || { echo "missing $f: run mvn -B -DskipTests package" >&2; exit 1; }; done

# OSGi bundles Debian does not ship as bundles: OSGi service APIs and BouncyCastle (needed by p2)
mkdir -p "$H"
for a in org.osgi:org.osgi.service.event:1.4.1 org.osgi:org.osgi.service.prefs:1.1.2 org.osgi:org.osgi.util.promise:1.2.0 \
         org.osgi:org.osgi.util.function:1.2.0 org.bouncycastle:bcprov-jdk18on:1.72 org.bouncycastle:bcpg-jdk18on:1.72; do
  [ -f "$H/$(echo $a | cut -d: -f2)-$(echo $a | cut -d: -f3).jar" ] || mvn -B -q \
    org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy -Dartifact=$a -DoutputDirectory="$H"
done
# Debian's SWT 4.26 jar says Bundle-Version 3.114.100, org.eclipse.jface.text needs >= 3.117: re-versioned copy
[ -f "$H/swt.jar" ] || { cp $J/org.eclipse.swt.jar "$H/swt.tmp"; printf 'Bundle-Version: 3.122.0\n' >"$H/swt.mf"
  jar ufm "$H/swt.tmp" "$H/swt.mf" 2>/dev/null; mv "$H/swt.tmp" "$H/swt.jar"; }
# Debian's junit4 manifest wraps a version as "1.  3", which Equinox rejects: copy with the imports fixed
[ -f "$H/test/junit4.jar" ] || { mkdir -p "$H/test"; cp $J/junit4.jar "$H/test/junit4.tmp"
  printf 'Import-Package: org.hamcrest;version="1.3",org.hamcrest.core;version="1.3"\n' >"$H/junit4.mf"
  jar ufm "$H/test/junit4.tmp" "$H/junit4.mf" 2>/dev/null; mv "$H/test/junit4.tmp" "$H/test/junit4.jar"; }

# config.ini: all Eclipse plug-ins Debian installed + the third-party bundles they need + ours
rm -rf "$E"; mkdir -p "$C"   # a fresh configuration area each start, else a stale registry cache is reused
JARS="$(ls /usr/lib/eclipse/plugins/*.jar | grep -v -e org.eclipse.osgi_ -e equinox.launcher -e osgi.services -e equinox.console)
  $J/org.apache.felix.scr.jar $J/atinject-jsr330-api.jar $J/geronimo-annotation-1.3-spec.jar $J/icu4j.jar $J/xml-apis-ext.jar
  $J/batik-css.jar $J/batik-util.jar $J/batik-i18n.jar $J/batik-gui-util.jar $J/jna.jar $J/jna-platform.jar $J/xz.jar
  $J/commons-jxpath.jar $J/servlet-api.jar $H/*.jar $PLUGIN ${TEST:+$FRAGMENT $H/test/junit4.jar $J/hamcrest.jar}"
B=""
for j in $JARS; do
  case $(basename "$(readlink -f $j)") in
    equinox-common*|org.apache.felix.scr*|equinox-event*) s=@2:start;;
    eclipse-core-runtime*) s=@start;;
    *) s=;;
  esac
  B="$B,reference:file:$(readlink -f $j)$s"
done
echo "org.eclipse.urischeme/skipAutoRegistration=true" >"$C/plugin_customization.ini"   # no xdg-mime here
cat >"$C/config.ini" <<INI
osgi.framework=file:$J/eclipse-osgi.jar
osgi.bundles=${B#,}
osgi.bundles.defaultStartLevel=4
osgi.checkConfiguration=true
eclipse.pluginCustomization=$C/plugin_customization.ini
INI

trap 'kill $JPID $XPID 2>/dev/null' EXIT; trap 'exit 130' INT TERM
# A virtual display on a free number when there is none
if [ -z "$DISPLAY" ]; then
  Xvfb -displayfd 5 -screen 0 1280x900x24 5>"$E/display" >"$E/xvfb.log" 2>&1 & XPID=$!
  for i in $(seq 100); do [ -s "$E/display" ] && break; sleep 0.1; done
  [ -s "$E/display" ] || { echo "Xvfb did not start:"; cat "$E/xvfb.log"; exit 1; }
  export DISPLAY=:$(cat "$E/display")
  echo "Xvfb on DISPLAY=$DISPLAY"
fi

LOG=$E/workbench.log
echo "workspace $WS, log $LOG"
${TEST:+timeout ${TEST_TIMEOUT:-1200}} java $JAVA_OPTS -jar $J/equinox-launcher.jar -configuration "$C" -data "$WS" \
  -application org.eclipse.ui.ide.workbench -consoleLog -nosplash -clean >"$LOG" 2>&1 & JPID=$!
[ -z "$TEST" ] || { tail -n +1 -f --pid=$JPID "$LOG" & TPID=$!; }
ready() {   # tests: the runner has started (or already ended); else: the window is mapped
  if [ -n "$TEST" ]; then grep -qE '^Running [0-9]+ test classes|^[0-9]+ passed, ' "$LOG"
  else xdotool search --onlyvisible --class SWT >/dev/null 2>&1; fi
}
n=0
until ready; do
  kill -0 $JPID 2>/dev/null || { [ -n "$TEST" ] || cat "$LOG"; echo "java exited before the workbench was ready"; exit 1; }
  [ $((n += 1)) -le 600 ] || { kill $JPID; echo "workbench not ready after 300 s, see $LOG"; exit 1; }
  sleep 0.5
done
if [ -z "$TEST" ]; then
  echo "workbench window open on DISPLAY=$DISPLAY; close it to end"
  wait $JPID
  exit
fi
wait $JPID && rc=0 || rc=$?
wait $TPID || true
R=$(grep -E '^[0-9]+ passed, [0-9]+ failed' "$LOG" | tail -1)
[ -n "$R" ] || { echo "no test result (java exit code $rc)"; exit 1; }
[ "${R#* passed, }" = "0 failed" ]
