/*
 * Subscribes a printer to Wrapper.events before start so no early event is missed, then drives the
 * launcher through TestApp and tears it down through its ActivityController.
 */
package com.lorvavex.SubwaySimulator3MoscowEdition;

import com.ad.wrapper.Wrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.TestApp;

/**
 * The start command (README): runs the launcher activity as Android would, lets the modules load
 * and the timers tick for about ten seconds, printing each event on Wrapper.events as it passes,
 * then pauses, stops and destroys the activity. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() {
        // Subscribing first catches the events published during onCreate.
        Wrapper.events.subscribe(event -> System.out.println("event: " + event));
        ActivityController<UnityPlayerActivity> controller = TestApp.start();
        TestApp.pump(10_000);
        // Pause, stop and destroy run in Android's order, and the last pump lets the shutdown
        // events print.
        controller.pause().stop().destroy();
        TestApp.pump(500);
    }
}
