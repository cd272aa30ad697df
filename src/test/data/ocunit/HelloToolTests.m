@interface SenTestCase
@end

@interface HelloToolTests : SenTestCase
@end

@implementation HelloToolTests
- (void)testGreetsByName {
}

- (void)testGreetsTheWorld {
}
@end
