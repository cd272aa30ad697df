#include "greet.h"
int calls = 0;
void greet() { calls++; }
