@interface Disc
+ (Disc *)unit;
- (Disc *)describe;
- (double)radius;
@end

void show(Disc *disc, int *sizes) {
    int described = [disc describe];
    double radius = [disc radius];
    int unit = [Disc unit];
    int cast = (Disc *)sizes;
    int size = sizes[1] + sizeof(Disc *);
    int boxed = @(size);
}
