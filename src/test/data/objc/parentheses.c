int f(int a, int b) {
  int c = ((a + b));
  return a - (b + c) + (b * c);
}
