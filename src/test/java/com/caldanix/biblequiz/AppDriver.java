package com.caldanix.biblequiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.caldanix.biblequiz.internal.GameStateObject;
import com.caldanix.biblequiz.util.ServerCommunicationObject;
import com.caldanix.biblequiz.util.SoundManager;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import questionserver.QuestionServer;

/**
 * Does the host's part for the tests and the README's example: runs the question server stand-in
 * on 127.0.0.1, starts activities as the system would, and presses views as a finger does.
 */
public class AppDriver extends ExternalResource
{
    public QuestionServer server;
    public Path data;

    /** Starts the stand-in on a free port, on a copy of its data file, and points the app at it. */
    public AppDriver startServer() throws Exception
    {
        data = Files.createTempFile("questions", ".json");
        Files.copy(Paths.get("stubs/java/questionserver/questions.json"), data, StandardCopyOption.REPLACE_EXISTING);
        server = QuestionServer.start(0, data);
        String base = "http://127.0.0.1:" + server.port() + "/biblequiz/";
        System.setProperty("biblequiz.questionUrl", base + "results.php");
        System.setProperty("biblequiz.insertUrl", base + "insert.php");
        GameStateObject.getInstance().restart();
        // nineoldandroids keeps running animators in statics, and the frame that would end them
        // was dropped with the last test's looper queue: without this, new ones never start.
        ValueAnimator.clearAllAnimations();
        return this;
    }

    /** The sound pool that SoundManager plays on, once it is built, with nothing played yet. */
    public ShadowSoundPool soundPool() throws Exception
    {
        SoundManager.init(RuntimeEnvironment.getApplication());
        Field instance = SoundManager.class.getDeclaredField("instance");
        Field pool = SoundManager.class.getDeclaredField("soundPool");
        instance.setAccessible(true);
        pool.setAccessible(true);
        waitFor(() -> get(pool, get(instance, null)) != null);
        ShadowSoundPool shadow = shadowOf((SoundPool) get(pool, get(instance, null)));
        shadow.clearPlayed();
        return shadow;
    }

    private static Object get(Field field, Object from)
    {
        try
        {
            return field.get(from);
        }
        catch (IllegalAccessException e)
        {
            throw new AssertionError(e);
        }
    }

    @Override
    protected void before() throws Exception
    {
        startServer();
    }

    @Override
    protected void after()
    {
        stop();
    }

    public void stop()
    {
        if (server != null)
        {
            server.stop();
        }
    }

    /** Starts the launcher activity that the manifest names. */
    public static Activity launch()
    {
        Context c = RuntimeEnvironment.getApplication();
        return start(c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
    }

    /** From the launcher to team setup, with the questions fetched. */
    public static FragmentActivity newGame() throws InterruptedException
    {
        FragmentActivity title = (FragmentActivity) launch();
        tap(title.findViewById(R.id.btnNewGame));
        waitFor(() -> !ServerCommunicationObject.getInstance().isRunning());
        return title;
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent)
    {
        try
        {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        }
        catch (ClassNotFoundException e)
        {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one asked for last. */
    public static Activity next(Activity from)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
        {
            throw new AssertionError("no activity started by " + from);
        }
        return start(intent);
    }

    public static void idle(long ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void tap(View v)
    {
        if (!v.performClick())
        {
            throw new AssertionError("nothing listens to " + v);
        }
        idle(0);
    }

    /** A finger's press and release, then time for the release animation. */
    public static void touch(View v)
    {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(1000);
    }

    /** Lets background work and the main looper run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            idle(10);
        }
        if (!condition.getAsBoolean())
        {
            throw new AssertionError("timed out");
        }
    }
}
