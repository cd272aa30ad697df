#import "Greeter.h"

@implementation Greeter {
    int _count;
}

- (Phrase *)greet {
    Phrase *phrase = 0;
    Farewell *farewell = 0;
    _count = _count + [phrase length] + [self wave] + missing;
    return phrase;
}

- (int)wave {
    return _count;
}
@end
