class Vehicle {
public:
    virtual int wheels() const = 0;
    virtual void honk(int times);
    virtual void honk(double pitch, int times);
    int seats();
};
class Car : public Vehicle { public: int wheels() const; int doors; };
class Bike : public Vehicle { public: int wheels() const; };
class Truck : public Car { public: int wheels() const { return 6; } };
class Cog { public: Cog(int n); ~Cog(); int size; };
struct Square { int side; int area(int scale) { return side * scale; } };
int distance(const char *name, int *count, int &out);
