#import <Foundation/Foundation.h>

@interface Stack : NSObject
- (void)push:(int)value;
@end
