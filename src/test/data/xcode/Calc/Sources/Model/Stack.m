#import "Stack.h"

@implementation Stack
- (void)push:(int)value {
}
@end
