@interface Shape
- (void)scaleBy:(double)factor times:(int)count;
@end

void resize(Shape *shape)
{
    [shape performSelector:@selector(scaleBy:times:) withObject:@"twice"];
}
