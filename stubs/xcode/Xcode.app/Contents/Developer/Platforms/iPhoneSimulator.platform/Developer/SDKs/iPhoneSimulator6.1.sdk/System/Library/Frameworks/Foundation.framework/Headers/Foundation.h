// Stand-in header of the Foundation framework.
