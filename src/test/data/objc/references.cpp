int g;
int &s = g;
int &b;
void f() {
    int &c;
    int &d(g);
}
