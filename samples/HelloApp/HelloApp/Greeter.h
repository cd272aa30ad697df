@interface Phrase
- (int)length;
@end

@interface Greeter
- (Phrase *)greet;
@end
