/* Unit tests of greet.c: each function named test... is a test case; it passes when it returns 0. */
#include <string.h>
#include "../HelloTool/greet.h"

int testGreetsByName(void) {
  return strcmp(greeting("Ada"), "Hello, Ada!");
}

int testGreetsTheWorld(void) {
  return strcmp(greeting("world"), "Hello, World!");
}
