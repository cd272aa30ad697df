#import "Phrase.h"

@interface Greeter
- (Phrase *)greet;
@end
