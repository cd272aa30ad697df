@interface Greeter
- (void)wave;
@end

@interface Greeter ()
@end

@implementation Greeter
- (void)wave {
}

- (void)greet {
    [self wave];
}
@end
