#import "Shape.h"

@implementation Shape
- (double)area {
    return _sides * 2.5;
}
@end
