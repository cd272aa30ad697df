#import "Shape.h"
#import "Circle.h"
@interface Square:Shape{
@private
int side;
}
@property(nonatomic)double edge;
-(void)grow:(int)by times:(int)n;
@end
@implementation Square
-(void)grow:(int)by times:(int)n{
switch(n){
case 0:
return;
default:
side=side+by*n;
}
while(side>100){side--;}
[self setEdge:side];
}
@end
