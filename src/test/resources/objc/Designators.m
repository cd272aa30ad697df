struct Point { int x; int y; };
typedef struct { struct Point origin; int width; } Rect;
Rect r = { .origin.x = 1, .wi = 2 };
