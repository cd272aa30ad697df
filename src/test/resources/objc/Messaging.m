#import "Circle.h"

void use(Circle *circle) {
    double d = [circle ar];
    [Circle al];
    d = twi;
    c;
    d = twice(<#(double)value#>) + twice(<#(double)value#>);
}
#import "