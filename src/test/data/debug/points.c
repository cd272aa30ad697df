#include <stdio.h>

struct Point { int x; int y; };

int sum(int *values, int n) {
  int total = 0;
  for (int i = 0; i < n; i++)
    total += values[i];
  return total;
}

int main(void) {
  struct Point p = {1, 2};
  int arr[3] = {4, 5, 6};

  int r = sum(arr, 3);
  printf("sum %d\n", r + p.x);
  return 3;
}
