@interface NSObject
- (id)valueForKey:(id)key;
- (id)valueForKeyPath:(id)keyPath;
@end

@interface Address : NSObject
@property int zip;
@end

@interface Person : NSObject
@property Address *address;
@property int age;
@end

Person *person;

int main() {
    [person valueForKey:@"age"];
    [person valueForKeyPath:@"address.zip"];
    return 0;
}
