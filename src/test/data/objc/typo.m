// We recieve a point
struct Pointt { int x; };
struct Pointt origin;
