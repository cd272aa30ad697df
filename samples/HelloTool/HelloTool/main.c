#include <stdio.h>
#include "greet.h"

int main(int argc, char **argv) {
  int i;
  printf("%s\n", greeting(argc > 1 ? argv[1] : "world"));
  for (i = 2; i < argc; i++) printf("and %s\n", argv[i]);
  return argc > 1 ? 0 : 3;
}
