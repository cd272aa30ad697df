@interface Timer
- (void)fire:(id)sender;
@end

@implementation Timer
- (void)fire:(id)sender {
}
- (SEL)action {
  return @selector(fire:);
}
@end
