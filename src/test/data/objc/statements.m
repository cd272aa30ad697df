@interface Worker
- (void)work:(int)n;
@end

@implementation Worker
- (void)work:(int)n {
    while (n > 0) {
        n--;
        if (n == 3) continue;
        if (n == 2) break;
    }
    do {
        n++;
    } while (n < 10);
    break;
    continue;
    @try {
        n = 1;
    }
    @synchronized (self) {
        n = 2;
    }
}
@end
