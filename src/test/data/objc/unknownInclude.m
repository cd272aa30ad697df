#import "Missing.h"

int count(Item *item) {
    return [item size] + nothing;
}
