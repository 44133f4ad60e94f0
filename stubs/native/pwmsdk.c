/*
 * Stands in for libpwmsdk, the PWM SDK core. Presenter loads it before
 * libpwmsdk_android; the stand-in's work is all in pwmsdk_android.c, so this library is empty.
 */
typedef int pwm_empty_library;
