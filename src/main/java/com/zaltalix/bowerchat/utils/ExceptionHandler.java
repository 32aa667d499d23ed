/*
 * Uncaught-exception handler that logs the throwable, relaunches the given activity class, shows a
 * toast from a new looper thread, waits two seconds and then kills the app's process. The activity
 * it was built with serves as the context for both the intent and the toast.
 */
package com.zaltalix.bowerchat.utils;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    AppCompatActivity context;
    private final Class<?> myActivityClass;

    public ExceptionHandler(AppCompatActivity context, Class<?> c) {
        this.context = context;
        myActivityClass = c;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        Log.e("ExceptionHandler", "Uncaught exception in thread " + thread.getName(), exception);
        Intent intent = new Intent(context,
                myActivityClass);
        // CLEAR_TOP removes any activities sitting above an existing instance of the target
        // activity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);


        // A Toast needs a Looper on the thread that shows it, so this thread prepares its own
        // rather than relying on the thread that threw.
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(context, "Bir hata olu\u015ftu, hata raporu g\u00f6nderildi", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        };
        t.start();
        try {
            Thread.sleep(2000); // Let the Toast display before app will get shutdown
        } catch (InterruptedException e) {
        }
        // Killing the process also ends the looper thread, which would otherwise keep looping.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
