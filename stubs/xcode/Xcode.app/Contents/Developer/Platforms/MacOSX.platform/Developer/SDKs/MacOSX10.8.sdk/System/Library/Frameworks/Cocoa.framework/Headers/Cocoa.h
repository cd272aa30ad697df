// Stand-in header of the Cocoa framework.
