/* The greeting the tool prints. */
#ifndef GREET_H
#define GREET_H

const char *greeting(const char *name);

#endif
