@interface Greeter
@property (readonly) int count;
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
