#include "Vehicle.h"
int count(Vehicle *v, Car *c) {
    v->honk(2);
    v->honk(1.5, 2);
    return v->wheels() + c->wheels() + v->seats();
}
int measure(Square s) { return s.area(2); }
class Pickup : public Car { public: int bed; };
