#import "Shape.h"

#define AREA_OF(s) [s area]
#define TWICE_AREA(s) (2 * AREA_OF(s))

void unused(Shape *shape) {
#if 0
    NSLog(@"%f", [shape area]);
#endif
}
