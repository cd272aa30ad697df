#define TWICE(x) ((x) * 2)
@class Missing;

@interface Counter
@property int count;
- (int)twice:(Missing *)missing;
@end

@implementation Counter
@synthesize count = _count, total;
- (int)twice:(Missing *)missing {
    return TWICE(_count, 1);
}
@end
