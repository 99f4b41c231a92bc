#!/bin/sh
# Starts the program built by `mvn install` on the current DISPLAY: Equinox through
# org.eclipse.equinox.launcher, with config.ini listing every bundle in product/target/rcp/plugins.
# JVM options go into JAVA_OPTS; other arguments are passed to Equinox and the application.
# SYMPHONY_RCP names another assembled install (its rcp/rcplauncher sets it).
set -e
ROOT=$(cd "$(dirname "$0")" && pwd)
RCP=${SYMPHONY_RCP:-$ROOT/product/target/rcp}
PLUGINS=$RCP/plugins
CONF=$RCP/configuration
mkdir -p "$CONF"
FW=$(ls "$PLUGINS"/org.eclipse.osgi-[0-9]*.jar)

# config.ini: paths are relative to the framework jar's folder (osgi.syspath)
{
  echo "eclipse.application=com.ibm.symphony.ui.application"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "eclipse.consoleLog=true"
  printf "osgi.bundles="
  sep=""
  for j in "$PLUGINS"/*.jar "$PLUGINS"/*/; do
    [ -e "$j" ] || continue
    b=$(basename "$j")
    case "$b" in
      org.eclipse.osgi-[0-9]*) continue ;;
      org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) s="@2:start" ;;
      org.eclipse.core.runtime-*) s="@start" ;;
      *) s="" ;;
    esac
    printf '%sreference:file:%s%s' "$sep" "$b" "$s"
    sep=",\\
  "
  done
  echo
} > "$CONF/config.ini"

exec java -Dosgi.framework="file:$FW" -Drcp.home="$RCP" ${JAVA_OPTS} -jar "$RCP/org.eclipse.equinox.launcher.jar" \
  -install "$RCP" -configuration "$CONF" -data "${SYMPHONY_DATA:-$HOME/.symphony/workspace}" \
  -clean -consoleLog -pluginCustomization "$ROOT/plugin_customization.ini" "$@"
