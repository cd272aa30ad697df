#import "Messy.h"
@implementation Messy
- (int)sum:(int)a with:(int)b {
int s=a+b;
      if(s>10){
  return s;
      }
   for (int i = 0; i < b; i++) s+=i;
return s;
}
@end
int twice(int x){return x*2;}
