#include <unistd.h>

int ticks;

void tick(void) {
  ticks++;
  usleep(1000);
}

int main(void) {
  while (1) tick();
}
