@interface Flow
- (void)pick:(id)item flag:(int)flag;
@end

@implementation Flow
- (void)pick:(id)item flag:(int)flag {
    id oneBranch = nil;
    if (flag) {
        oneBranch = item;
    }
    [oneBranch description];
    id bothBranches = nil;
    if (flag) {
        bothBranches = 0;
    } else {
        bothBranches = NULL;
    }
    [bothBranches description];
    id later = nil;
    while (flag--) {
        [later description];
        later = item;
    }
    id returned = nil;
    if (flag) {
        returned = item;
        return;
    }
    [returned description];
}
@end
