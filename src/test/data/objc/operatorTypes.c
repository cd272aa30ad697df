double twice(double value);

void convert(int *sizes, char c) {
    int *p = 5 + 1;
    char *s = twice(2.0);
    int *q = sizes + 2;
    int *none = 0;
    char *letter = 'a';
    double d = (c > 1) ? 1.5f : 2UL;
    long *l = -sizes[0] << 2;
    float *f = (d = 2.0);
    int diff = q - sizes;
    int ok = twice(1) + !p + ~c, *next = &sizes[1];
    long *big = 2147483648;
    int *hex = 0x80000000u + (*q)++;
    double *half = 1.5f;
}
