#import <Foundation/Foundation.h>

@interface Account : NSObject
@property (nonatomic) double total;
@property (nonatomic, copy) NSString *owner;
- (void)deposit:(double)amount;
- (BOOL)withdraw:(double)amount fee:(double)fee;
- (NSString *)summary;
@end
