// Stand-in for the DiscreteSeekBar library, which no registry here serves: only the members this app calls.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** A plain SeekBar; the app only reads getProgress(). */
public class DiscreteSeekBar extends SeekBar
{
    public DiscreteSeekBar(Context context)
    {
        super(context);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
