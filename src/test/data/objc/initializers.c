int pair[2] = {1, 2, 4, 8};
int one = {1, 2};
int all[] = {1, 2, 3};
void local(void) {
    int arr[2] = {1, 2, 3};
    int grid[2][3] = {{1, 2, 3}, {4, 5, 6}};
}
struct Label { char text[3]; int size; } label = {"abcd", 1};
