// Xcode stand-in: a framework header holding only what the examples use.
typedef double CGFloat;
struct CGPoint { CGFloat x; CGFloat y; };
typedef struct CGPoint CGPoint;
