/*
 * Gives each Robolectric test class one server. It is started in @BeforeClass, before any @Before,
 * and held in a static field that subclasses read. Because withoutServer replaces that field with
 * a new server, code must read server again after such a step instead of keeping the old
 * reference.
 */
package com.solvito.gaokao;

import com.solvito.gaokao.util.ConfigExam;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import server.ExamServer;

/** A test class that runs against the server stand-in, started for the class, in day mode; each test ends once the app's background work has. */
public abstract class WithServer {

    protected static ExamServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ExamServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void dayMode() {
        // bNightMode is a static flag, so a test that turned night mode on would leak it into the
        // next test without this reset.
        ConfigExam.bNightMode = false;
    }

    @After
    public void endTest() throws Exception {
        Launcher.endTest();
    }

    /** A part of a test. */
    interface Step {
        void run() throws Exception;
    }

    /** Runs a part of a test with the server stopped, as with no network; a fresh server, from the data files, starts after it. */
    static void withoutServer(Step part) throws Exception {
        server.stop();
        try {
            part.run();
        } finally {
            // Restarts even when the step throws, so later tests and the @AfterClass stop find a
            // running server.
            server = ExamServer.start();
        }
    }
}
