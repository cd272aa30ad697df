int f(int x) {
    try {
        x = 1;
    } catch(int e) {
        x = 2;
    }
    return x;
}
