@interface Nulls
- (void)use:(id)item;
@end

@implementation Nulls
- (void)use:(id)item {
    id declared;
    [declared description];
    id assigned = nil;
    assigned = item;
    [assigned description];
    id readFirst = nil;
    [readFirst description];
    readFirst = item;
    id addressTaken = nil;
    [self fill:&addressTaken];
    [addressTaken description];
    int number = 0;
    [item objectAtIndex:number];
    [item description];
}
@end
