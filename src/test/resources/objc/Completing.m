#import "Shape.h"

@interface Square : Shape
- (double)side;
- (void)setSide:(double)side;
- (void)moveBy:(double)dx times:(int)n;
+ (Square *)unit;
@end

@implementation Square
- (double)side {
    return [NSImage imageNamed:@"st"];
}
- (void)s
+ (Square *)u
- (void)moveBy:(double)dx t
@end
