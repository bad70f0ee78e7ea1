#!/bin/sh
# Builds the native engine stand-in (engine.c) into OUT, once under each library name that the app
# loads with System.loadLibrary. Usage: build.sh OUT JAVA_HOME
set -e
out=$1
java_home=$2
here=$(dirname "$0")
mkdir -p "$out"
gcc -shared -fPIC -O1 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$out/libEngine.so" "$here/engine.c"
for name in lua ft2 tinyxml minizip fmodex fmodevent RenderDriver GUISystem PhysicsSystem \
    FModAudio input_client InputManager gdk_core gdk_net utility curl filesynmgr gdk_common \
    gdk_jiajia GameCommon Launch JiajiaDeamon; do
    cp "$out/libEngine.so" "$out/lib$name.so"
done
