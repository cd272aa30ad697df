int pair[2] = {1, 2, 4, 8};
int one = {1, 2};
int all[] = {1, 2, 3};
