#import "Circle.h"

@implementation Circle
- (double)area {
double r=self.radius;
        if(r<0){
    return 0;
        }
  return 3.14159*r*r;
}
@end
