#import <UIKit/UIKit.h>

#define APP_NAME @"HelloApp"

@interface AppDelegate : UIResponder <UIApplicationDelegate>
@property (strong, nonatomic) UIWindow *window;
@end
