/* Stand-in for the device bridge's native library, libjbdevice.dylib in the IDE's bin, which the IDE loads with
   dlopen (POSIXLibHandle) before it talks to the bridge's classes. The build (pom.xml) makes it an empty shared
   library, stubs/bin/libjbdevice.dylib: there is no Objective-C runtime here, and the bridge's classes are the Java ones of
   stubs/src/main/java/jbdevice, which the Foundation stand-in answers with. */
