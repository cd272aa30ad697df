void run(int (^f)(int));

void test() {
    run(^(int x) {
        return x * 2;
    });
}
