//
//  main.m
//  ___PROJECTNAME___
//

#import <Foundation/Foundation.h>

int main(int argc, char *argv[])
{
    return 0;
}
