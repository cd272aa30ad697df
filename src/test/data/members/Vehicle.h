struct Box { int w; };
int box_w(struct Box *b);
class Counter { public: Counter(int start); private: int m_value; };
namespace zoo { class Animal { public: Animal(int legs); virtual int sound() const = 0; protected: int m_legs; };
class Dog : public Animal { public: Dog(); int sound() const; }; }
namespace pen { class Nib { public: Nib(int w); int w; }; class Tool { public: int use() const; }; }
namespace reg { class Registry { public: Registry(); private: static int s_made; }; }
namespace bank { struct Money { bool same(const Money &o) const; int value() const; int cents() const; }; }
