#include <stdio.h>

int main(int argc, char **argv) {
  int shown = argc - 1;
  printf("HelloDevice started with %d argument(s)\n", shown);
  return 3;
}
