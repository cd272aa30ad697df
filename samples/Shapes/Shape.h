#import <Foundation/Foundation.h>

@interface Shape : NSObject {
    int _sides;
    NSString *_title;
}
- (id)init;
- (void)dealloc;
- (double)area;
- (void)scaleBy:(double)factor times:(int)count;
+ (Shape *)unitShape;
@end

@interface Circle : Shape {
    double _radius;
}
@end
