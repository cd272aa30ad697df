int main() {
    int hide = 2;
    int (^b)(void) = ^{ int hidden = 1; return hidden; };
    return hid;
}
