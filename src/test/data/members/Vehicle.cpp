#include "Vehicle.h"
int box_w(struct Box *b) { return b->w; }
int use_it(void) { struct Box x; x.w = 1; return box_w(&x); }
Counter::Counter(int start) : m_value(start) {}
namespace zoo { Animal::Animal(int legs) : m_legs(legs) {}
Dog::Dog() : Animal(4) {}
int Dog::sound() const { return m_legs; } }
namespace zoo { class Kitten : public Animal { public: Kitten() : Animal(4) {} int play() { return m_legs; } }; }
namespace pen { int one(Nib **pack, int size) { return size; } }
int pen::Tool::use() const { return 1; }
int apply(pen::Tool *t) { return t->use(); }
namespace reg { int Registry::s_made = 0;
Registry::Registry() { s_made++; } }
namespace bank { bool Money::same(const Money &o) const { return true; } int Money::value() const { return 1; } }
namespace solo { struct Widget { int weight; }; int helper(int); }
using namespace solo;
using namespace bank;
int Money::cents() const { return 0; }
int f() { Widget w; w.weight = 1; return helper(w.weight); }
