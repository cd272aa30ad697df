#import <Foundation/Foundation.h>

#define SIDES 4
#define AREA(w, h) ((w) * (h))

typedef enum { Red, Green, Blue } Color;

struct point { int x; int y; };

static int twice(int value, double scale) {
    return value * 2;
}

@protocol Drawing
- (void)draw;
@end

@interface Shape : NSObject <Drawing> {
    int _sides;
}
- (double)area;
@end

@interface Shape (Naming)
- (NSString *)name;
@end

#pragma mark - Drawing

@implementation Shape
- (double)area {
    return _sides * 2.5;
}

#pragma mark Helpers
- (void)draw {
}
@end
