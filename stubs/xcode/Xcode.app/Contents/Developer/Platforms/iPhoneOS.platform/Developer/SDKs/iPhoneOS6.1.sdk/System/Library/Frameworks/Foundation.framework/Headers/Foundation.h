// Stand-in header of the Foundation framework: the few declarations the samples use.
typedef struct objc_class *Class;
typedef struct objc_object *id;
typedef signed char BOOL;
#define YES ((BOOL)1)
#define NO ((BOOL)0)
#define nil 0
typedef unsigned long NSUInteger;
typedef long NSInteger;

@interface NSObject
+ (id)alloc;
+ (Class)class;
@end

@interface NSString : NSObject
@end

@interface NSDictionary : NSObject
@end

@interface NSBundle : NSObject
+ (NSBundle *)mainBundle;
- (NSString *)localizedStringForKey:(NSString *)key value:(NSString *)value table:(NSString *)tableName;
@end

NSString *NSStringFromClass(Class aClass);
void NSLog(NSString *format, ...);
#define NSLocalizedString(key, comment) [[NSBundle mainBundle] localizedStringForKey:(key) value:@"" table:nil]
