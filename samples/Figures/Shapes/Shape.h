#import <Foundation/Foundation.h>

@interface Shape : NSObject
@property (nonatomic, copy) NSString *name;
- (double)area;
- (NSString *)describe;
@end

double twice(double value);
