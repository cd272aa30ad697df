#import <Foundation/Foundation.h>
#import <AppKit/AppKit.h>
#import "Circle.h"

int main(int argc, char *argv[]) {
    Circle *circle = [[Circle alloc] init];
    circle.radius = twice(1.5);
    NSLog(@"%f %@", [circle area], [circle describe]);
    [circle setValue:@"disc" forKey:@"name"];
    NSImage *star = [NSImage imageNamed:@"star"];
    return star != nil ? 0 : 1;
}
