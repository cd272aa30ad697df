@interface Counter
- (int)count;
@end

@implementation Counter
- (int)count {
    return 1;
}

- (void)reset {
}

- (int)twice:(int)value {
    return value * 2;
}
@end
