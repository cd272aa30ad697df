#import "ViewController.h"

@implementation ViewController
- (IBAction)buttonTapped:(id)sender {
}
@end
