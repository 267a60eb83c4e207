package com.caldanix.biblequiz.internal;

import android.os.Handler;

/**
 * Counts down on a Handler tied to the looper of the thread that constructs it. Stop() only pauses
 * the count, and Cancel() ends it.
 */
public class MyCountDownTimer {

    private long countDownInterval;
    private long millisInFuture;
    private boolean status;
    private CounterListener listener;
    private Handler handler;

    public MyCountDownTimer(long millisInFuture, long countDownInterval, CounterListener listener)
    {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.listener = listener;
        status = false;

        Initialize();
    }

    public void Stop()
    {
        status = false;
    }

    public long getCurrentTime(){
        return millisInFuture;
    }

    public void Start()
    {
        status = true;
    }

    /**
     * Drops the pending tick, so no tick or finish comes after it, not even after Start().
     */
    public void Cancel()
    {
        handler.removeCallbacksAndMessages(null);
    }

    public void Initialize()
    {
        handler = new Handler();
        // Polling starts at construction and repeats every interval while the timer is stopped,
        // until Cancel().
        // With 30000 ms and an interval of 1000, there are 30 ticks and then onFinish runs.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(status)
                {
                    if(millisInFuture <= 0)
                    {
                        listener.onFinish();
                        // No repost happens after finishing, so a later Start() does nothing.
                        status = false;
                    }
                    else
                    {
                        listener.onTick();
                        millisInFuture -= countDownInterval;
                        handler.postDelayed(this, countDownInterval);
                    }
                }
                else
                {
                    handler.postDelayed(this, countDownInterval);
                }
            }
        }, countDownInterval);
    }

    public interface CounterListener
    {
        public void onFinish();
        public void onTick();
    }

}
