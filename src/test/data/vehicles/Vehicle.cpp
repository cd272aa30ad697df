#include "Vehicle.h"
int Car::wheels() const { return 4; }
