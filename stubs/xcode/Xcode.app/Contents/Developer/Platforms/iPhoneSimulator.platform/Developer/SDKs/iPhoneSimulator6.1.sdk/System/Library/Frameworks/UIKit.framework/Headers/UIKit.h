// Stand-in header of the UIKit framework.
