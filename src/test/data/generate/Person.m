@interface Person : NSObject {
    id name;
}
@property (retain) id name;
@property int age;
@end

@implementation Person
- (void)greet {
}
@end
