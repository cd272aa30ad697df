#define USE_X 1
#if USE_X
int x;
#else
int y;
#endif
#ifdef MISSING
int z;
#endif
