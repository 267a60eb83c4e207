/*
 * Holds one app-wide string constant, the name used for sound preferences.
 */
package com.caldanix.biblequiz;

public class Constants
{
    public final static String SOUND_PREFERENCES = "SoundPref";
}
