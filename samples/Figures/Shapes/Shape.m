#import "Shape.h"

@implementation Shape

- (double)area {
    return 0;
}

- (NSString *)describe {
    return [NSString stringWithFormat:@"%@ of area %f", self.name, [self area]];
}

@end

double twice(double value) {
    return value * 2;
}
