int printf(const char *format, ...) __attribute__((format(printf, 1, 2)));
void show(double a, double b) {
    printf("%s", a + b);
}
