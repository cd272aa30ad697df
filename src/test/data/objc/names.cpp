enum Color { RED, GREEN };
struct Paw { int toes; };
typedef int Count;
int total = 0;
namespace depot { int slots() { return 2; } }
struct Vehicle { int seats(); };
int Vehicle::seats() {
    struct Paw paw;
    int n = RED + total;
    Count c = n;
    return depot::slots();
}
int triple(int x) { return x * 3; }
int viaPointer(int (*triple)(int)) { return triple(7); }
