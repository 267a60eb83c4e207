package com.caldanix.biblequiz;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: with the question server stand-in on 127.0.0.1, launches the
 * manifest's launcher activity and prints the texts that its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void start()
    {
        Activity activity = AppDriver.launch();
        System.out.println(activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View v)
    {
        if (v.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (v instanceof TextView)
        {
            System.out.println("  " + ((TextView) v).getText());
        }
        else if (v instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
