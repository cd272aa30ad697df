#import "Shape.h"

@interface Circle : Shape
@property (nonatomic) double radius;
@end
