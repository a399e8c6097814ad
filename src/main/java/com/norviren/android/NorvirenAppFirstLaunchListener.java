/*
 * Callback run once, during initialization, when properties report a first launch.
 */
package com.norviren.android;

public interface NorvirenAppFirstLaunchListener {
    void onFirstLaunch();
}
