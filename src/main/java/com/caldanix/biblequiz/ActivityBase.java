/*
 * Base screen that calls SoundManager.init when it starts and SoundManager.release when it stops,
 * tying sound setup to each subclass's visible lifetime.
 */
package com.caldanix.biblequiz;

import androidx.fragment.app.FragmentActivity;

import com.caldanix.biblequiz.util.SoundManager;

public class ActivityBase extends FragmentActivity
{
    @Override
    protected void onStart()
    {
        super.onStart();

        SoundManager.init(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        SoundManager.release(this);
    }

}
