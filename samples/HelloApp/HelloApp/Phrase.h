@interface Phrase
- (int)length;
@end
