@interface Worker
- (void)work:(int)n;
@end

@implementation Worker
- (void)work:(int)n {
    while (n > 0) {
        if (n == 3) continue;
        if (n == 2) break;
        n--;
    }
    while (n > 5) n--;
    do n++; while (n < 3);
    break;
    continue;
    @try {
        n = 1;
    }
}
@end
