#import "Account.h"

@implementation Account
- (void)deposit:(double)amount {
    self.total = self.total + amount;
}

- (BOOL)withdraw:(double)amount fee:(double)fee {
    double needed = amount + fee;
    self.total = self.total - needed;
    return YES;
}

- (NSString *)summary {
    return self.owner;
}
@end

void probe(Account *acct, int count) {
    [acct deposit:count];
    [acct withdraw:30 fee:1.5];
    NSLog(@"%@ %@", [(Account *)acct summary], [count ? acct : nil summary]);
}
