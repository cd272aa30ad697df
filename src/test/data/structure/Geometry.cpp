namespace geo {
struct Point { int x; int y; };
int area(int w, int h);
}
union Value { int i; double d; };
class Prism { public: Prism() {} ~Prism() {} };
enum { LOW, HIGH };
