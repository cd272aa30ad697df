@interface Box : NSObject
@property (nonatomic) int width;
@property (nonatomic) int depth;
- (int)area;
@end
@implementation Box
- (int)area { int h = 2; return self.width * h; }
@end
