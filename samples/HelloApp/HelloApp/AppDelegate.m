#import "AppDelegate.h"

#define GREETING_KEY @"greeting"
#define FAREWELL_KEY @"farewell"

@implementation AppDelegate {
    NSUInteger _launchCount;
    NSString *_lastGreeting;
}

- (BOOL)application:(UIApplication *)application didFinishLaunchingWithOptions:(NSDictionary *)launchOptions {
    self.window = [[UIWindow alloc] initWithFrame:[[UIScreen mainScreen] bounds]];
    _lastGreeting = NSLocalizedString(@"greeting", nil);
    NSLog(@"%@ %@: %@", APP_NAME, GREETING_KEY, _lastGreeting);
    [self.window makeKeyAndVisible];
    return YES;
}

@end
