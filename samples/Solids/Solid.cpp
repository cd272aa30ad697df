#include "Solid.h"

void Solid::scale(double factor) {
}

int Solid::faces() {
    return 6;
}
