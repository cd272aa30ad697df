class Solid {
public:
    virtual double volume() const = 0;
    virtual void scale(double factor);
    int faces();
};

class Cube : public Solid {
public:
    double side;
    double diagonal();
};
