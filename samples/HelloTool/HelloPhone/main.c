#include <stdio.h>

int main(int argc, char **argv) {
  printf("HelloPhone started with %d argument(s)\n", argc - 1);
  return 0;
}
