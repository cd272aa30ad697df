//
//  ___FILEBASENAME___.m
//  ___PROJECTNAME___
//

#import "___FILEBASENAME___.h"

@implementation ___FILEBASENAMEASIDENTIFIER___

@end
