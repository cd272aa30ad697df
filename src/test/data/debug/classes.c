/* A class as the Objective-C runtime has it, with its class_getName. */
typedef struct objc_class { const char *name; } *Class;
typedef void *id;

const char *class_getName(id cls) { return ((Class)cls)->name; }

int main(void) {
  struct objc_class root = {"Root"};
  Class cls = &root;
  return class_getName(cls)[0];
}
