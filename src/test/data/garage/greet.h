extern int calls;
