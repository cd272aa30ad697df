//
//  ___FILEBASENAME___.h
//  ___PROJECTNAME___
//

#import <Foundation/Foundation.h>

@interface ___FILEBASENAMEASIDENTIFIER___ : NSObject

@end
