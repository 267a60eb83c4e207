/*
 * Dialog fragment that shows a 30-second countdown as a number and a shrinking circular progress
 * bar, driven by a MyCountDownTimer that ticks once per second. The tick sound changes from a
 * normal clock to a fast clock for the last ten seconds. At zero a time-up sound plays, the
 * listener's onTimerFinish runs, and the dialog closes itself one second later. Any destruction,
 * timed out or not, cancels the timer and calls onDialogClose.
 */
package com.caldanix.biblequiz.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.caldanix.biblequiz.R;
import com.caldanix.biblequiz.internal.MyCountDownTimer;
import com.caldanix.biblequiz.util.SoundManager;

public class CounterDialog extends DialogFragment{
	
	private HoloCircularProgressBar mProgressBar;
	private TextView mCounter;
    private MyCountDownTimer timer;
    private static final int INITIAL_TIMER = 30;

    public interface TimerFinishListener {
        public void onTimerFinish();
        public void onDialogClose();
    }

    private TimerFinishListener listener = null;

    private int time;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.counterdlg, container);
        
        mProgressBar = view.findViewById(R.id.progressBar);
		mCounter = view.findViewById(R.id.textCount);
        
        mCounter.setText(String.valueOf(INITIAL_TIMER));
		mProgressBar.setThumbEnabled(false);
		mProgressBar.setMarkerEnabled(false);
		mProgressBar.setProgress(1.0f);
		
		time = INITIAL_TIMER;

        SoundManager.init(getActivity());
    	
    	timer = new MyCountDownTimer(INITIAL_TIMER * 1000, 1000, new MyCountDownTimer.CounterListener() {

            @Override
            public void onTick() {
                // time is shown before it is decremented: the first tick shows 30 and leaves 29,
                // and the last tick shows 1 and leaves 0.
                mCounter.setText(String.valueOf((time)));
                mProgressBar.setProgress((time)/((float) INITIAL_TIMER));
                time--;

                // The tick that shows 10 leaves 9 and switches to the fast clock. Ticks that leave
                // 28 down to 10 play the normal clock, and the first tick, which leaves 29, plays
                // none.
                if (time == 9) {
                    SoundManager.stopClock(getActivity());
                    SoundManager.playFastClock(getActivity());
                } else if (time >= 10 && time < 29){
                    SoundManager.playClock(getActivity());
                }
            }

            @Override
            public void onFinish() {
                SoundManager.stopFastClock(getActivity());
                SoundManager.playTimeUp(getActivity());

                mProgressBar.setProgress(0.0f);
                mCounter.setText("0");

                // Null is allowed: without setListener the countdown still runs and the dialog
                // still closes.
                if (listener != null){
                    listener.onTimerFinish();
                }

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CounterDialog.this.dismiss();
                        } catch (IllegalStateException e){
                            // dialog may already be gone
                        }

                    }
                }, 1000);
            }
        });
    	
    	timer.Start();

        // Removes the title bar and makes the window background transparent (color 0), so only the
        // inflated layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog closed before the count ends takes its timer with it.
        timer.Cancel();

        if (listener != null){
            listener.onDialogClose();
        }
    }

    public void setListener(TimerFinishListener listener){
        this.listener = listener;
    }

}
