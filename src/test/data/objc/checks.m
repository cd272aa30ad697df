@interface Panel
@end

@implementation Panel {
    id _title;
    id _button;
    int _count;
}
- (void)show:(id)button {
    [button setTitle:@"OK"];
    [button setTitle:NSLocalizedString(@"ok", nil)];
    [button objectForKey:@"title"];
    _count = 1;
}
- (void)dealloc {
    [_button release];
}
@end
