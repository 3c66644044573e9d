/*
 * Keeps a single crash report file in the app's files directory and helps send it by email.
 * saveCrashReportToFile replaces any earlier report with labeled build and event fields followed
 * by the throwable's stack trace. crashReportExists checks for that file. sendCrashReportViaEmail
 * opens a share chooser and attaches the file through a FileProvider URI when it is present. All
 * paths and strings come from ApplicationDelegate.getContext().
 */
package com.pelnenix.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class CrashReporter {

    private static CrashReporter instance;

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public void saveCrashReportToFile(Throwable throwable){
        // Both the formatter and the calendar are set to UTC, so the header shows date, time and
        // zone in UTC whatever the device's zone is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        final String crashDate = "CC App Crash Date: " + dateFormat.format(cal.getTime());
        final String applicationOid = "CC App Oid: " + ApplicationDelegate.getContext().getString(R.string.cc_application_oid);
        final String buildType = "CC Build Environment: " + ApplicationDelegate.getContext().getString(R.string.cc_environment);
        final String buildVersion = "CC Build Sha: " + ErrorTracker.loadBuildVersionFromBundle(ApplicationDelegate.getContext());
        final String releaseVersion = "CC Release Version: " + ApplicationDelegate.getContext().getString(R.string.cc_release_version);
        // Built even when the selected event oid is empty, but it is written only when that oid is
        // non-empty.
        final String selectedEventOid = "CC Event Oid: " + Event.getSelectedEventOid();

        // Deleting first means the file only ever holds the most recent crash.
        File crashLog = getCrashFile();
        if (crashLog.exists()) {
            crashLog.delete();
        }
        // Create dir if necessary
        if (crashLog.getParentFile() != null && crashLog.getParentFile().exists() == false) {
            crashLog.getParentFile().mkdirs();
        }
        try {
            // A failure to create or open the file throws IOException (FileNotFoundException
            // included), which skips the whole report.
            crashLog.createNewFile();
            PrintWriter out = new PrintWriter(crashLog);
            out.println(crashDate);
            out.println(applicationOid);
            out.println(buildType);
            out.println(buildVersion);
            out.println(releaseVersion);
            if (!TextUtils.isEmpty(Event.getSelectedEventOid())) {
                out.println(selectedEventOid);
            }
            // println adds its own newline, so this leaves two blank lines before the trace.
            out.println("\n\n"); // An extra line between the "labeled fields" and the stack trace.

            throwable.printStackTrace(out);
            out.close();
        } catch (IOException ioe) {
            // a failure to save the report is ignored
        }
    }

    public boolean crashReportExists() {
        return getCrashFile().exists();
    }

    @NonNull
    private File getCrashFile() {
        return new File(ApplicationDelegate.getContext().getFilesDir(), "crash_report.txt");
    }

    public void sendCrashReportViaEmail() {
        final Context context = ApplicationDelegate.getContext();
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        // EXTRA_EMAIL takes an array of addresses, here holding one recipient.
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{getEmailRecipient()});
        i.putExtra(Intent.EXTRA_SUBJECT, getCrashReportEmailSubject());
        i.putExtra(Intent.EXTRA_TEXT, getCrashReportEmailBody());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the receiving app open the attached content URI.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        File file = getCrashFile();
        if (file.exists()){
            // The authority must match a FileProvider the app declares, with the files directory
            // in its paths; otherwise getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, "com.pelnenix.app8kIYDKFLOR.file.provider", file);
            i.putExtra(Intent.EXTRA_STREAM, uri);
        }

        String emailChooserTitle = context.getString(R.string.universal_action_chooser);
        try {
            // NEW_TASK is also set on the chooser because it is the intent actually started, and
            // it is needed when the context is not an activity.
            context.startActivity(Intent.createChooser(i, emailChooserTitle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ex) {
            // Raised when no app can handle the chooser, in which case the user gets a short toast
            // instead.
            Toast.makeText(context, R.string.no_email_app_toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Protected so subclasses can route reports elsewhere. Non-admin users get a fixed support
     * address.
     */
    protected String getEmailRecipient() {
        if (User.getInstance().isAdminAtAppLevel()) {
            // app-level admins receive the report at their own address
            return User.getInstance().getDisplayEmail();
        } else {
            return "support@mail.example";
        }
    }

    protected String getCrashReportEmailSubject() {
        String appName = ApplicationDelegate.getContext().getString(R.string.app_display_name);
        // The subject resource is a format string that receives the app display name as its
        // argument, and the body below is built the same way.
        return ApplicationDelegate.getContext().getString(R.string.crash_report_email_subject, appName);
    }

    protected String getCrashReportEmailBody() {
        String appName = ApplicationDelegate.getContext().getString(R.string.app_display_name);
        return ApplicationDelegate.getContext().getString(R.string.crash_report_email_body, appName);
    }

}
