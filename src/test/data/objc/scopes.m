@interface Counter {
    int _total;
}
- (int)add:(int)amount;
@end

int twice(int value) {
    int result = value * 2;
    int early = later;
    int later = result;
    return early + later;
}

@implementation Counter
- (int)add:(int)amount {
    _total = _total + amount + twice(amount);
    return [self add:_total];
}
@end

@interface Tally : Counter
- (int)again;
@end

@implementation Tally
- (int)again {
    return _total;
}
@end
