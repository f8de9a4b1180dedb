/*
 * Holds an AndroidContextHolder as the application-level component, exposed unchanged.
 */
package app.device.info

import app.device.info.android.AndroidContextHolder

class ApplicationComponent(val androidApplication: AndroidContextHolder)
