#import <Foundation/Foundation.h>
#import "Shape.h"

int main(int argc, char *argv[]) {
    Shape *shape = [Shape unitShape];
    [shape scaleBy:2 times:3];
    NSLog(@"%f", [shape area] * 4);
    return 0;
}
