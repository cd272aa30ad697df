#import <Foundation/Foundation.h>

@interface Shape : NSObject {
    int _sides;
    NSString *_title;
}
- (double)area;
- (void)scaleBy:(double)factor times:(int)count;
+ (Shape *)unitShape;
@end
