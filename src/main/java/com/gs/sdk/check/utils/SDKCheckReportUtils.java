package com.gs.sdk.check.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.gs.sdk.check.view.CheckReportLoading;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK check report: saves a report's text to a file in the app's own storage while the
 * CheckReportLoading overlay is up, then offers it through the system share sheet. The loading
 * overlay is shown and hidden on the main thread.
 */
public class SDKCheckReportUtils {

    private static final String REPORT_DIR = "check_report";

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * The overlay currently up; touched on the main thread only.
     */
    private static CheckReportLoading loading;

    /**
     * Shows the loading overlay over the activity, replacing one that is already up.
     */
    public static void showLoading(final Activity activity) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (loading != null) {
                    loading.dismiss(null);
                }
                loading = new CheckReportLoading(activity);
                loading.show();
            }
        });
    }

    /**
     * Hides the loading overlay and then calls cb (which may be null); with no overlay up, cb is
     * called at once on the main thread.
     */
    public static void hideLoading(CheckReportLoading.LoadingDismissCallback cb) {
        MAIN_HANDLER.post(new HideLoadingRunnable(cb));
    }

    static void hideLoadingNow(CheckReportLoading.LoadingDismissCallback cb) {
        CheckReportLoading current = loading;
        loading = null;
        if (current != null) {
            current.dismiss(cb);
        } else if (cb != null) {
            cb.onDismissed();
        }
    }

    /**
     * Writes report to check_report/sdk_check_report_&lt;time&gt;.txt under the app's external
     * files dir (its internal files dir when there is none) on a worker thread, with the loading
     * overlay up; once the overlay is gone, shows where it went and opens the share sheet.
     */
    public static void saveReport(final Activity activity, final String report) {
        showLoading(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = writeReport(activity, report);
                hideLoading(new SaveReportDismissCallback(activity, file));
            }
        }, "sdk-check-report").start();
    }

    /**
     * After the overlay is gone: a null file means the save failed. Otherwise the path is shown
     * and the report's text is offered to the share sheet (as text, since a file URI cannot be
     * shared without a FileProvider).
     */
    static void showSavedReport(Context context, File file) {
        if (file == null) {
            Toast.makeText(context, "检测报告保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(context, "检测报告已保存：" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, file.getName());
        send.putExtra(Intent.EXTRA_TEXT, readReport(file));
        Intent chooser = Intent.createChooser(send, "分享检测报告");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            // No app can take the share; the report stays saved.
        }
    }

    /**
     * The written file, or null when it could not be written.
     */
    private static File writeReport(Context context, String report) {
        File dir = context.getExternalFilesDir(REPORT_DIR);
        if (dir == null) {
            dir = new File(context.getFilesDir(), REPORT_DIR);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, "sdk_check_report_" + time + ".txt");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(String.valueOf(report).getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    private static String readReport(File file) {
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
