#include "greet.h"
int main() { return calls; }
