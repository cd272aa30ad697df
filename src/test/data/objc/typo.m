// We recieve a point
struct Pointt { int x; };
struct Pointt origin;
@interface Dot
@property (nonatomic, readonly) int x;
@end
