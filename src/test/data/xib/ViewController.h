@interface ViewController
@property (nonatomic) IBOutlet id nameLabel;
- (IBAction)buttonTapped:(id)sender;
@end
