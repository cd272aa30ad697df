struct Vehicle { virtual int wheels() const = 0; };
struct Car : Vehicle { int wheels() const; };
struct Truck : Car { int wheels() const { return 6; } };
