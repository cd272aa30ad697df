namespace geo { double area() { return 1; } }
struct g { static double area() { return 2; } };
double f() { return g::area() + geo::area(); }
