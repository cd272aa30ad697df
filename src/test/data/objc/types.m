int count = "many";
double ratio = 2;

void rename() {
    count = "more";
    ratio = count;
}
