static int plainCount = 0;
static NSString *unusedTitle = nil;
static int *unusedPointer = 0;
@interface Meter : NSObject { int _hits; NSString *_caption; int *_cursor; }
@end
@implementation Meter
@end
