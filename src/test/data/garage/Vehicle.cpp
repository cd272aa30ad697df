#include "Vehicle.h"
void Vehicle::honk(int times) {}
void Vehicle::honk(double pitch, int times) {}
int Vehicle::seats() { return 4; }
int Car::wheels() const { return 4; }
int Bike::wheels() const { return 2; }
Cog::Cog(int n) : size(n) {}
Cog::~Cog() {}
int spin() { Cog c(3); Cog *p = new Cog(4); return c.size + p->size; }
int distance(const char *name, int *count, int &out) { return 0; }
