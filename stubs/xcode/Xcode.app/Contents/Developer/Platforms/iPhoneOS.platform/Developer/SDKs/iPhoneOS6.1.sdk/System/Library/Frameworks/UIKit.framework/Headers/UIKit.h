// Stand-in header of the UIKit framework: the few declarations the samples use.
#import <Foundation/Foundation.h>

typedef struct { double x, y, width, height; } CGRect;

@interface UIResponder : NSObject
@end

@protocol UIApplicationDelegate
@end

@interface UIScreen : NSObject
+ (UIScreen *)mainScreen;
- (CGRect)bounds;
@end

@interface UIWindow : UIResponder
- (id)initWithFrame:(CGRect)frame;
- (void)makeKeyAndVisible;
- (void)resignKeyWindow;
@end

@interface UIApplication : UIResponder
@end

int UIApplicationMain(int argc, char *argv[], NSString *principalClassName, NSString *delegateClassName);
