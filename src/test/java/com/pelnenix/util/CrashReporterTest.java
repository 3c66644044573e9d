/*
 * Robolectric tests for CrashReporter. They cover writing crash_report.txt in the files directory,
 * the report left by a thread's uncaught exception, and sending the report through an email
 * chooser. A report has header lines about the app and build, then the stack trace, and each save
 * replaces the one before. The After method resets the static Event and User state the tests
 * change, since that state is shared across tests.
 */
package com.pelnenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final File report = new File(application.getFilesDir(), "crash_report.txt");

    @After
    public void clearModels() {
        Event.setSelectedEventOid(null);
        User.getInstance().setAdminAtAppLevel(false);
    }

    @Test
    public void savesOneReportPerCrash() throws Exception {
        // No report may exist before the first save.
        assertFalse(CrashReporter.getInstance().crashReportExists());
        CrashReporter.getInstance().saveCrashReportToFile(new IllegalStateException("first"));

        List<String> lines = Files.readAllLines(report.toPath());
        assertTrue(lines.get(0).startsWith("CC App Crash Date: "));
        assertEquals("CC App Oid: app8kIYDKFLOR", lines.get(1));
        assertEquals("CC Build Environment: development", lines.get(2));
        assertEquals("CC Build Sha: local", lines.get(3));
        assertEquals("CC Release Version: 1.0", lines.get(4));
        // With no event selected, the header ends in a blank line. Once an event is selected, that
        // line holds its oid instead.
        assertEquals("", lines.get(5));
        assertTrue(lines.contains("java.lang.IllegalStateException: first"));
        assertTrue(CrashReporter.getInstance().crashReportExists());

        Event.setSelectedEventOid("event7");
        CrashReporter.getInstance().saveCrashReportToFile(new IllegalStateException("second"));
        lines = Files.readAllLines(report.toPath());
        assertEquals("CC Event Oid: event7", lines.get(5));
        // The second save overwrote the file rather than appending, so the first trace is gone.
        assertFalse(lines.contains("java.lang.IllegalStateException: first"));
    }

    @Test
    public void uncaughtExceptionLeavesReport() throws Exception {
        // The thread dies from the exception, which runs the default handler. join waits until it
        // has finished writing the file.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("uncaught");
        });
        thread.start();
        thread.join();

        assertTrue(Files.readAllLines(report.toPath()).contains("java.lang.IllegalStateException: uncaught"));
    }

    @Test
    public void sendsReportByEmail() {
        CrashReporter.getInstance().saveCrashReportToFile(new IllegalStateException("sent"));
        CrashReporter.getInstance().sendCrashReportViaEmail();

        // The ACTION_SEND intent sits inside a chooser and carries the recipient, subject, text
        // and a content URI for the file.
        Intent chooser = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("support@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Bearing crash report", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Please tell us what you were doing when Bearing stopped.", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.pelnenix.app8kIYDKFLOR.file.provider/files/crash_report.txt", stream.toString());
    }

    @Test
    public void sendingFallsBackWhenNothingTakesIt() {
        User.getInstance().setAdminAtAppLevel(true);
        User.getInstance().setDisplayEmail("admin@mail.example");
        // For an app-level admin, the recipient is their display email.
        assertEquals("admin@mail.example", CrashReporter.getInstance().getEmailRecipient());

        // With checkActivities on, starting an activity that nothing handles fails, so sending
        // shows a toast instead.
        shadowOf(application).checkActivities(true);
        CrashReporter.getInstance().sendCrashReportViaEmail();
        assertEquals("No email app is installed", ShadowToast.getTextOfLatestToast());
    }

}
