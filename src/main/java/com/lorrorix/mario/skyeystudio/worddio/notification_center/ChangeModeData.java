/*
 * Plain holder pairing an int mode with an isFromSettings flag, carried by
 * NotificationCenter.modeChanged.
 */
package com.lorrorix.mario.skyeystudio.worddio.notification_center;

public class ChangeModeData {
    public int mode;
    public boolean isFromSettings;
}
