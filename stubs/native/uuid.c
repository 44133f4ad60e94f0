/*
 * Stands in for libuuid, the UUID library the PWM SDK links. Presenter loads it before
 * libpwmsdk_android; the stand-in's work is all in pwmsdk_android.c, so this library is empty.
 */
typedef int pwm_empty_library;
