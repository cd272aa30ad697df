@interface SenTestCase
@end

@interface GreetTests : SenTestCase
- (void)testGreeting;
@end

@implementation GreetTests
- (void)testGreeting {
}
@end
