#!/bin/bash
# Builds the plain stand-in of the native library idp-shared (stubs/idp-shared) into target/native/libidp-shared.so,
# for JNA to load through -Djna.library.path=target/native.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/native
gcc -shared -fPIC -O2 -Wall -o target/native/libidp-shared.so stubs/idp-shared/idp_shared_stub.c
