/*
 * Holds an Android Context for ApplicationComponent, as built by DependencyContainer.
 */
package app.device.info.android

import android.content.Context

public class AndroidContextHolder(val context: Context)
