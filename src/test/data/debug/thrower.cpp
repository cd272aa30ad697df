#include <stdexcept>

int check(int value) {
  if (value > 2) throw std::runtime_error("too big");
  return value;
}

int main() {
  try {
    check(3);
  } catch (const std::exception &) {
    return 1;
  }
  return 0;
}
