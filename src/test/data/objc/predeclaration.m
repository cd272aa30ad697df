int twice(int x)
;
