#import "Shape.h"

@implementation Shape
- (id)init {
    return [super init];
}

- (void)dealloc {
    [_title release];
    [super dealloc];
}

- (double)area {
    return _sides * 2.5;
}
@end

@implementation Circle
@end
