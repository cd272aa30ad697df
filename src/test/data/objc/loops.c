void f(int n) {
    int i = 0, j = 0;
    while (i < n) {
        j++;
    }
    for (int k = 0; k < n; j++) {
    }
    while (j < n) j++;
    do { i++; } while (i < n);
}
