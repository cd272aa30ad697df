@protocol Left <Right>
- (void)left;
@end
@protocol Right <Left>
- (void)right;
@end
@interface Both <Left>
@end
@implementation Both
@end
int first(void) {
    int number = 3;
    return number[0];
}
