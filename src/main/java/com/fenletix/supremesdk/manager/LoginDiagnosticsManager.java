/*
 * Tracks one login dialog from show to dismiss for analytics: interactions, the current page,
 * privacy state and the close reason, which buildCloseEventData packs into a map. When screenshots
 * are on, a main-looper idle timer fires after mIdleTimeout ms without interaction. It captures
 * the screen with PixelCopy on API 26+ when the activity has a window, and otherwise by drawing
 * views onto a canvas. A single background thread compresses the image to a size-capped JPEG,
 * which is sent as an event and written under the app's files dir. A session id, bumped on show,
 * dismiss and disable, lets late async stages see that their dialog is gone and drop their result;
 * at most two screenshots are sent per show.
 */
package com.fenletix.supremesdk.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenletix.supremesdk.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton; the capture stages hand their results back through mIdleHandler, so the
 * capture flags below are changed on the main looper.
 */
public class LoginDiagnosticsManager {

    /**
     * JPEG quality steps run 60, 50, 40, 30, 20, so each bitmap size gets at most five compression
     * attempts.
     */
    private static final int INITIAL_JPEG_QUALITY = 60;
    private static final int MIN_JPEG_QUALITY = 20;
    private static final int JPEG_QUALITY_STEP = 10;
    /**
     * With NO_WRAP, n bytes encode to 4*ceil(n/3) characters, so a JPEG at the 49149-byte cap
     * gives 4*16383 = 65532 characters, within this limit.
     */
    private static final int MAX_SCREENSHOT_BASE64_LENGTH = 65535;
    private static final int MAX_SCREENSHOT_JPEG_BYTES = 49149;
    /**
     * Each retry shrinks both edges to 80%, never below MIN_SCREENSHOT_EDGE; with six retries, at
     * most seven sizes are tried.
     */
    private static final float SCREENSHOT_SCALE_FACTOR = 0.8f;
    private static final int MIN_SCREENSHOT_EDGE = 200;
    private static final int MAX_SCREENSHOT_SCALE_RETRY = 6;

    /**
     * Per-show cap on sent screenshots; mScreenshotCount is reset to 0 in onDialogShow.
     */
    private static final int MAX_SCREENSHOT_COUNT = 2;
    /**
     * volatile so that the double-checked lock in getInstance never hands out a partly built
     * instance.
     */
    private static volatile LoginDiagnosticsManager sInstance;

    private View mDialogRootView;
    /**
     * Default close reason, restored on every show, for when no caller sets another via
     * setCloseType.
     */
    private String mCloseType = "event_system_destroy";
    private boolean mHasInteraction;
    private long mDialogShowTimestamp;
    private String mCurrentPageName = "";
    private boolean mPrivacyDisagreePending;
    private boolean mPrivacyChecked;
    private Context mAppContext;

    private int mScreenshotCount;
    /**
     * Main-looper handler that runs the idle timer, receives PixelCopy callbacks and carries every
     * async result back to the main thread.
     */
    private final Handler mIdleHandler = new Handler(Looper.getMainLooper());
    private Runnable mIdleRunnable;
    /**
     * One worker thread, so bitmap sizing, compression and file writes run one at a time in
     * submission order.
     */
    private final ExecutorService mScreenshotExecutor = Executors.newSingleThreadExecutor();
    /**
     * Delay in ms with no interaction before a capture; it is also reported as idle_duration.
     */
    private long mIdleTimeout = 6000L;
    private boolean mEnabled = true;
    private boolean mScreenshotEnabled = false;
    /**
     * Captured by each capture attempt and compared later; a mismatch means the dialog was
     * dismissed, re-shown or disabled in between.
     */
    private long mDialogSessionId;
    /**
     * True while mIdleRunnable is posted and has not yet run, so scheduleNextCaptureIfNeeded does
     * not post it twice.
     */
    private boolean mIdleCaptureScheduled;
    private boolean mCaptureInProgress;
    /**
     * Set when an interaction arrives mid-capture; finishCaptureAttempt then restarts the timer
     * instead of posting during the capture.
     */
    private boolean mRescheduleAfterCapture;

    private LoginDiagnosticsManager() {
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads from both constructing it.
     */
    public static LoginDiagnosticsManager getInstance() {
        if (sInstance == null) {
            synchronized (LoginDiagnosticsManager.class) {
                if (sInstance == null) {
                    sInstance = new LoginDiagnosticsManager();
                }
            }
        }
        return sInstance;
    }

    // ==================== 弹窗生命周期 ====================

    public void onDialogShow(View dialogRootView) {
        // When disabled, nothing is reset; after a dismiss mDialogRootView stays null, so no
        // capture can start for this show.
        if (!mEnabled) return;
        // A new id makes stages still running from the previous show drop their results.
        advanceDialogSessionId();
        mDialogShowTimestamp = System.currentTimeMillis();
        mHasInteraction = false;
        mCloseType = "event_system_destroy";
        mPrivacyDisagreePending = false;
        mCurrentPageName = "";
        mPrivacyChecked = false;
        mScreenshotCount = 0;
        mCaptureInProgress = false;
        mRescheduleAfterCapture = false;
        mDialogRootView = dialogRootView;
        // The application context, not the view's own, is kept; it is only used to find the files
        // dir when saving screenshots.
        mAppContext = dialogRootView != null
                ? dialogRootView.getContext().getApplicationContext()
                : null;
        startIdleTimer();
    }

    /**
     * stay_duration is measured from mDialogShowTimestamp, so it has meaning only between
     * onDialogShow and onDialogDismiss, which sets the timestamp to 0.
     */
    public Map<String, Object> buildCloseEventData() {
        Map<String, Object> data = new HashMap<>();
        data.put("close_type", mCloseType);
        data.put("stay_duration", System.currentTimeMillis() - mDialogShowTimestamp);
        data.put("current_page", mCurrentPageName);
        data.put("has_interaction", mHasInteraction);
        data.put("privacy_checked", mPrivacyChecked);
        return data;
    }

    public void onDialogDismiss() {
        // Removes the pending timer and clears all capture flags before the id moves on, so no new
        // capture is posted for this show.
        stopIdleTimer();
        advanceDialogSessionId();
        mDialogShowTimestamp = 0;
        // With the root view null, isSessionActive is false for every id, so any stage still in
        // flight discards its result.
        mDialogRootView = null;
    }

    /**
     * Each interaction pushes the idle capture back by a full mIdleTimeout.
     */
    public void onInteraction() {
        mHasInteraction = true;
        resetIdleTimer();
    }

    // ==================== 核心状态 ====================

    public void setCloseType(String closeType) {
        mCloseType = closeType;
    }

    public void setCurrentPageName(String pageName) {
        // Moving to a different page drops a pending privacy disagree, so only an action on the
        // same page counts as a reconfirm; setting the same name keeps it.
        if (mCurrentPageName != null && !mCurrentPageName.equals(pageName)) {
            mPrivacyDisagreePending = false;
        }
        this.mCurrentPageName = pageName;
    }

    public void setPrivacyChecked(boolean checked) {
        mPrivacyChecked = checked;
    }

    public boolean isPrivacyChecked() {
        return mPrivacyChecked;
    }

    public boolean hasInteraction() {
        return mHasInteraction;
    }

    public long getDialogShowTimestamp() {
        return mDialogShowTimestamp;
    }

    // ==================== 隐私不同意后操作追踪 ====================

    public void setPrivacyDisagreePending(boolean pending) {
        this.mPrivacyDisagreePending = pending;
    }

    /**
     * 检查并消费 privacyDisagreePending 状态。
     * 仅当处于 pending 状态时返回 true 并清除状态（用于发送重新确认事件），
     * 非 pending 状态直接返回 false。
     */
    public boolean checkAndClearPrivacyDisagreePending() {
        // Reads and clears the flag in one call, so only the first action after a disagree reports
        // true.
        if (mPrivacyDisagreePending) {
            mPrivacyDisagreePending = false;
            return true;
        }
        return false;
    }

    // ==================== 开关配置 ====================

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Disabling does not clear mDialogRootView, and re-enabling does not restart the timer because
     * mIdleRunnable is now null; capture resumes only at the next onDialogShow.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (!enabled) {
            stopIdleTimer();
            // Moving the id on makes in-flight capture stages drop their results.
            advanceDialogSessionId();
        }
    }

    /**
     * Read when the timer is started in onDialogShow and on each reset.
     */
    public void setScreenshotEnabled(boolean enabled) {
        mScreenshotEnabled = enabled;
    }

    /**
     * Applies to the next post of the idle timer and to the idle_duration of later screenshots.
     */
    public void setIdleTimeout(long idleTimeoutMs) {
        mIdleTimeout = idleTimeoutMs;
    }

    // ==================== 停留截图（Idle Screenshot） ====================

    private void startIdleTimer() {
        if (!mScreenshotEnabled || !mEnabled) {
            return;
        }
        // Removes any runnable left from an earlier start so that only one timer is ever queued.
        stopIdleTimer();
        mIdleRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared before capturing so that finishCaptureAttempt may post the timer again
                // for the second screenshot.
                mIdleCaptureScheduled = false;
                captureAndReportScreenshot();
            }
        };
        postIdleTimer();
    }

    private void resetIdleTimer() {
        // A null runnable means the timer was never started or was stopped, so interactions after
        // a dismiss or disable do nothing.
        if (!mScreenshotEnabled || !mEnabled || mIdleRunnable == null) {
            return;
        }
        mIdleHandler.removeCallbacks(mIdleRunnable);
        mIdleCaptureScheduled = false;
        // Once two screenshots are sent, interactions no longer rearm the timer; during a capture
        // the repost is deferred to finishCaptureAttempt.
        if (mScreenshotCount < MAX_SCREENSHOT_COUNT) {
            if (mCaptureInProgress) {
                mRescheduleAfterCapture = true;
            } else {
                postIdleTimer();
            }
        }
    }

    private void stopIdleTimer() {
        if (mIdleRunnable != null) {
            mIdleHandler.removeCallbacks(mIdleRunnable);
            mIdleRunnable = null;
        }
        mIdleCaptureScheduled = false;
        // Clearing the in-progress flag lets a new show capture at once; the old capture's later
        // finish sees an inactive session and changes nothing else.
        mCaptureInProgress = false;
        mRescheduleAfterCapture = false;
    }

    private void postIdleTimer() {
        if (mIdleRunnable == null) {
            return;
        }
        mIdleHandler.postDelayed(mIdleRunnable, mIdleTimeout);
        mIdleCaptureScheduled = true;
    }

    /**
     * Skips 0, the value held before any show, so a wrapped counter never matches the initial id.
     */
    private void advanceDialogSessionId() {
        mDialogSessionId++;
        if (mDialogSessionId == 0L) {
            mDialogSessionId = 1L;
        }
    }

    /**
     * Runs on the main thread from the idle runnable; the snapshot of id, page and context ties
     * every later stage to this attempt.
     */
    private void captureAndReportScreenshot() {
        final View dialogRootView = mDialogRootView;
        if (dialogRootView == null || mScreenshotCount >= MAX_SCREENSHOT_COUNT || mCaptureInProgress) {
            return;
        }

        final long dialogSessionId = mDialogSessionId;
        final String currentPageName = mCurrentPageName;
        final Context appContext = mAppContext;
        mCaptureInProgress = true;
        mRescheduleAfterCapture = false;

        try {
            Activity activity = SdkManager.getInstance().getActivity();
            final Window activityWindow = activity != null ? activity.getWindow() : null;
            // PixelCopy needs API 26 (O) and a window; without one, the views are drawn straight
            // onto a bitmap on this thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activityWindow != null) {
                captureWithPixelCopyAsync(activityWindow, dialogRootView, dialogSessionId, currentPageName, appContext);
                return;
            }

            Bitmap bitmap = createCompositeBitmap();
            processCapturedBitmapAsync(bitmap, dialogSessionId, currentPageName, appContext);
        } catch (OutOfMemoryError e) {
            Logger.showLogD("LoginDiagnostics screenshot OOM: " + e.getMessage());
            finishCaptureAttempt(dialogSessionId, true);
        } catch (Exception e) {
            Logger.showLogD("LoginDiagnostics screenshot error: " + e.getMessage());
            finishCaptureAttempt(dialogSessionId, true);
        }
    }

    /**
     * Sizes the bitmap on the worker thread and requests a PixelCopy of the activity window, whose
     * callback arrives on mIdleHandler; any failure other than running out of memory falls back to
     * the composite drawing path on the main thread.
     */
    private void captureWithPixelCopyAsync(final Window activityWindow,
                                           final View dialogRootView,
                                           final long dialogSessionId,
                                           final String currentPageName,
                                           final Context appContext) {
        mScreenshotExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap captureBitmap = null;
                try {
                    captureBitmap = createBitmapForCapture(activityWindow.getDecorView(), dialogRootView);
                    if (captureBitmap == null) {
                        requestCompositeCaptureOnMain(dialogSessionId, currentPageName, appContext);
                        return;
                    }

                    final Bitmap bitmapForCopy = captureBitmap;
                    PixelCopy.request(activityWindow, captureBitmap,
                            new PixelCopy.OnPixelCopyFinishedListener() {
                                @Override
                                public void onPixelCopyFinished(int copyResult) {
                                    // A failed copy discards the bitmap and retries by drawing the
                                    // views, not by copying again.
                                    if (copyResult != PixelCopy.SUCCESS) {
                                        bitmapForCopy.recycle();
                                        requestCompositeCaptureOnMain(dialogSessionId, currentPageName, appContext);
                                        return;
                                    }
                                    // The copy finished on the main thread, so the session and
                                    // count are checked again before any more work.
                                    if (!isSessionActive(dialogSessionId) || mScreenshotCount >= MAX_SCREENSHOT_COUNT) {
                                        bitmapForCopy.recycle();
                                        finishCaptureAttempt(dialogSessionId, false);
                                        return;
                                    }

                                    // Draws the dialog root view over the copied window pixels at
                                    // its on-screen position.
                                    overlayView(bitmapForCopy, dialogRootView);
                                    processCapturedBitmapAsync(bitmapForCopy, dialogSessionId, currentPageName, appContext);
                                }
                            }, mIdleHandler);
                } catch (OutOfMemoryError e) {
                    // Out of memory skips the composite fallback, which would allocate another
                    // screen-sized bitmap, and only ends the attempt on the main thread.
                    if (captureBitmap != null && !captureBitmap.isRecycled()) {
                        captureBitmap.recycle();
                    }
                    Logger.showLogD("LoginDiagnostics pixel copy OOM: " + e.getMessage());
                    postFinishCaptureAttempt(dialogSessionId, true);
                } catch (Exception e) {
                    if (captureBitmap != null && !captureBitmap.isRecycled()) {
                        captureBitmap.recycle();
                    }
                    Logger.showLogD("LoginDiagnostics pixel copy error: " + e.getMessage());
                    requestCompositeCaptureOnMain(dialogSessionId, currentPageName, appContext);
                }
            }
        });
    }

    /**
     * View drawing must happen on the main thread, so the fallback is posted there and checks the
     * session again first.
     */
    private void requestCompositeCaptureOnMain(final long dialogSessionId,
                                               final String currentPageName,
                                               final Context appContext) {
        mIdleHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isSessionActive(dialogSessionId)) {
                    finishCaptureAttempt(dialogSessionId, false);
                    return;
                }
                try {
                    Bitmap bitmap = createCompositeBitmap();
                    processCapturedBitmapAsync(bitmap, dialogSessionId, currentPageName, appContext);
                } catch (OutOfMemoryError e) {
                    Logger.showLogD("LoginDiagnostics composite screenshot OOM: " + e.getMessage());
                    finishCaptureAttempt(dialogSessionId, true);
                } catch (Exception e) {
                    Logger.showLogD("LoginDiagnostics composite screenshot error: " + e.getMessage());
                    finishCaptureAttempt(dialogSessionId, true);
                }
            }
        });
    }

    /**
     * Takes ownership of the bitmap: buildScreenshotPayload recycles it. A null payload is still
     * posted back so that the attempt is always finished.
     */
    private void processCapturedBitmapAsync(final Bitmap bitmap,
                                            final long dialogSessionId,
                                            final String currentPageName,
                                            final Context appContext) {
        if (bitmap == null) {
            finishCaptureAttempt(dialogSessionId, true);
            return;
        }

        mScreenshotExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ScreenshotPayload payload = null;
                try {
                    payload = buildScreenshotPayload(bitmap);
                } catch (OutOfMemoryError e) {
                    Logger.showLogD("LoginDiagnostics screenshot OOM while building payload: " + e.getMessage());
                } catch (Exception e) {
                    Logger.showLogD("LoginDiagnostics screenshot report error: " + e.getMessage());
                }

                final ScreenshotPayload finalPayload = payload;
                mIdleHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleProcessedPayload(dialogSessionId, currentPageName, appContext, finalPayload);
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread. The count rises only when a payload is sent, so capture_index is 1
     * for the first screenshot of a show and 2 for the second.
     */
    private void handleProcessedPayload(long dialogSessionId,
                                        String currentPageName,
                                        Context appContext,
                                        ScreenshotPayload payload) {
        if (!isSessionActive(dialogSessionId)) {
            finishCaptureAttempt(dialogSessionId, false);
            return;
        }
        if (payload == null) {
            Logger.showLogD("[LoginDiag] screenshot skipped: payload unavailable after compression");
            finishCaptureAttempt(dialogSessionId, true);
            return;
        }

        mScreenshotCount++;
        Map<String, Object> data = new HashMap<>();
        data.put("screenshot", payload.base64Image);
        data.put("current_page", currentPageName);
        data.put("idle_duration", mIdleTimeout);
        data.put("capture_index", mScreenshotCount);
        ActionEventManager.sendBaseEvent(
                "event_login_idle_screenshot",
                "0",
                ActionEventManager.getEventRespData(0, "", data)
        );
        Logger.showLogD("[LoginDiag] event_login_idle_screenshot"
                + " | capture_index=" + mScreenshotCount
                + " current_page=" + currentPageName
                + " base64_size=" + payload.base64Image.length()
                + " bytes jpeg_size=" + payload.imageBytes.length
                + " bytes width=" + payload.width
                + " height=" + payload.height
                + " quality=" + payload.quality);
        // Saved files are named by capture index, so each show overwrites the previous show's
        // files.
        persistScreenshotArtifactsAsync(
                appContext,
                payload.imageBytes,
                payload.base64Image,
                mScreenshotCount
        );

        // Passing true arms the timer for the second screenshot; scheduleNextCaptureIfNeeded does
        // nothing once the count reaches two.
        finishCaptureAttempt(dialogSessionId, true);
    }

    /**
     * Lets the worker thread end an attempt on the main thread, where the capture flags are
     * changed.
     */
    private void postFinishCaptureAttempt(final long dialogSessionId, final boolean shouldScheduleNext) {
        mIdleHandler.post(new Runnable() {
            @Override
            public void run() {
                finishCaptureAttempt(dialogSessionId, shouldScheduleNext);
            }
        });
    }

    /**
     * Always clears the in-progress flag first. An inactive session drops a deferred reschedule,
     * and an interaction during the capture reschedules even when shouldScheduleNext is false.
     */
    private void finishCaptureAttempt(long dialogSessionId, boolean shouldScheduleNext) {
        mCaptureInProgress = false;
        if (!isSessionActive(dialogSessionId)) {
            mRescheduleAfterCapture = false;
            return;
        }
        if (mRescheduleAfterCapture) {
            mRescheduleAfterCapture = false;
            scheduleNextCaptureIfNeeded(dialogSessionId);
            return;
        }
        if (shouldScheduleNext) {
            scheduleNextCaptureIfNeeded(dialogSessionId);
        }
    }

    /**
     * Posts only for the live session, with the timer still owned, not already queued, no capture
     * running and fewer than two screenshots sent.
     */
    private void scheduleNextCaptureIfNeeded(long dialogSessionId) {
        if (isSessionActive(dialogSessionId)
                && mIdleRunnable != null
                && !mIdleCaptureScheduled
                && !mCaptureInProgress
                && mScreenshotCount < MAX_SCREENSHOT_COUNT) {
            postIdleTimer();
        }
    }

    private boolean isSessionActive(long dialogSessionId) {
        // The id check catches a new show or a disable, and the null view catches a dismiss.
        return dialogSessionId == mDialogSessionId && mDialogRootView != null;
    }

    /**
     * Tries each size at up to five qualities, then shrinks by 80%. For a 1080x2400 source the
     * sizes tried are 1080x2400, 864x1920, 691x1536, 553x1229, 442x983, 354x786 and 283x629, then
     * null is returned. The finally block recycles the source too, so callers must not use it
     * afterwards.
     */
    private ScreenshotPayload buildScreenshotPayload(Bitmap sourceBitmap) throws IOException {
        Bitmap currentBitmap = sourceBitmap;
        int retryCount = 0;
        try {
            while (retryCount <= MAX_SCREENSHOT_SCALE_RETRY) {
                ScreenshotPayload payload = compressWithinLimit(currentBitmap);
                if (payload != null) {
                    return payload;
                }

                Bitmap scaledBitmap = scaleBitmapForRetry(currentBitmap);
                if (scaledBitmap == null) {
                    return null;
                }
                // Recycles the previous scaled copy, never the source, before replacing it; the
                // source is recycled in the finally block.
                if (currentBitmap != sourceBitmap && !currentBitmap.isRecycled()) {
                    currentBitmap.recycle();
                }
                currentBitmap = scaledBitmap;
                retryCount++;
            }
            return null;
        } finally {
            if (currentBitmap != null && currentBitmap != sourceBitmap && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
            }
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
        }
    }

    private ScreenshotPayload compressWithinLimit(Bitmap bitmap) throws IOException {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        // Returns the highest quality that fits; an oversized JPEG goes to the next lower quality
        // without being encoded.
        for (int quality = INITIAL_JPEG_QUALITY; quality >= MIN_JPEG_QUALITY; quality -= JPEG_QUALITY_STEP) {
            byte[] imageBytes = compressBitmapToJpeg(bitmap, quality);
            if (imageBytes.length > MAX_SCREENSHOT_JPEG_BYTES) {
                continue;
            }
            String base64Image = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
            if (base64Image.length() <= MAX_SCREENSHOT_BASE64_LENGTH) {
                return new ScreenshotPayload(
                        imageBytes,
                        base64Image,
                        bitmap.getWidth(),
                        bitmap.getHeight(),
                        quality
                );
            }
        }
        return null;
    }

    private byte[] compressBitmapToJpeg(Bitmap bitmap, int quality) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            return outputStream.toByteArray();
        } finally {
            outputStream.close();
        }
    }

    /**
     * Returns null once both edges are at most MIN_SCREENSHOT_EDGE, which ends the retries. For
     * example 300x240 becomes 240x200, and 220x210 becomes 200x200, after which the next call
     * returns null.
     */
    private Bitmap scaleBitmapForRetry(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0 || (width <= MIN_SCREENSHOT_EDGE && height <= MIN_SCREENSHOT_EDGE)) {
            return null;
        }

        // Each edge becomes 80% of itself, capped at one pixel less than now and clamped up to
        // MIN_SCREENSHOT_EDGE.
        int nextWidth = Math.max(MIN_SCREENSHOT_EDGE,
                Math.min(width - 1, Math.round(width * SCREENSHOT_SCALE_FACTOR)));
        int nextHeight = Math.max(MIN_SCREENSHOT_EDGE,
                Math.min(height - 1, Math.round(height * SCREENSHOT_SCALE_FACTOR)));

        if (nextWidth >= width && nextHeight >= height) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, nextWidth, nextHeight, true);
    }

    private void persistScreenshotArtifactsAsync(final Context appContext,
                                                 final byte[] imageBytes,
                                                 final String base64Image,
                                                 final int captureIndex) {
        // With no context there is no files dir to write to; the event has already been sent.
        if (appContext == null) {
            return;
        }
        mScreenshotExecutor.execute(new Runnable() {
            @Override
            public void run() {
                persistScreenshotArtifacts(appContext, imageBytes, base64Image, captureIndex);
            }
        });
    }

    private void persistScreenshotArtifacts(Context appContext,
                                            byte[] imageBytes,
                                            String base64Image,
                                            int captureIndex) {
        // Writes a .jpg and a .txt with the same base64 string that was sent, under the app's
        // files dir in login_diag, overwriting earlier files.
        File outputDir = new File(appContext.getFilesDir(), "login_diag");
        if (!outputDir.exists() && !outputDir.mkdirs()) {
            return;
        }

        File imageFile = new File(outputDir, "idle_screenshot_" + captureIndex + ".jpg");
        File base64File = new File(outputDir, "idle_screenshot_" + captureIndex + ".txt");
        writeBytes(imageFile, imageBytes);
        writeBytes(base64File, base64Image.getBytes());
    }

    private void writeBytes(File targetFile, byte[] bytes) {
        // Opened without append so that each write replaces the file; IO errors are swallowed, so
        // one file may be written while the other is not.
        try (FileOutputStream outputStream = new FileOutputStream(targetFile, false)) {
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException ignored) {
        }
    }

    /**
     * Immutable result of one compression: the JPEG bytes, their base64 form and the size and
     * quality that produced them, for the event and the log.
     */
    private static final class ScreenshotPayload {
        private final byte[] imageBytes;
        private final String base64Image;
        private final int width;
        private final int height;
        private final int quality;

        private ScreenshotPayload(byte[] imageBytes, String base64Image, int width, int height, int quality) {
            this.imageBytes = imageBytes;
            this.base64Image = base64Image;
            this.width = width;
            this.height = height;
            this.quality = quality;
        }
    }

    /**
     * Main-thread drawing path: paints the activity decor view onto a screen-sized bitmap, or
     * white if it cannot be drawn, then the dialog on top. It falls back to a dialog-sized bitmap
     * when no size is known and returns null when neither view could be drawn.
     */
    private Bitmap createCompositeBitmap() {
        Activity activity = SdkManager.getInstance().getActivity();
        View decorView = (activity != null && activity.getWindow() != null)
                ? activity.getWindow().getDecorView()
                : null;

        Bitmap bitmap = createBitmapForCapture(decorView, mDialogRootView);
        if (bitmap == null) {
            return createBitmapByView(mDialogRootView);
        }

        Canvas canvas = new Canvas(bitmap);
        boolean drawnParent = drawViewOnCanvas(canvas, decorView);
        if (!drawnParent) {
            canvas.drawColor(Color.WHITE);
        }
        boolean drawnDialog = drawViewOnCanvas(canvas, mDialogRootView);

        if (!drawnParent && !drawnDialog) {
            bitmap.recycle();
            return null;
        }
        return bitmap;
    }

    /**
     * Renders the view alone at its own size with no offset on a white background; returns null
     * for a missing or unmeasured view.
     */
    private static Bitmap createBitmapByView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Uses the largest of the real display size and the two views' sizes. For a 1080x2400 display
     * and a 900x600 dialog this gives 1080x2400, so views placed at their screen positions fit; it
     * returns null when every size is 0.
     */
    private static Bitmap createBitmapForCapture(View decorView, View dialogView) {
        Activity activity = SdkManager.getInstance().getActivity();
        int screenWidth = 0;
        int screenHeight = 0;
        if (activity != null) {
            WindowManager wm = activity.getWindowManager();
            if (wm != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getRealMetrics(metrics);
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
            }
        }

        int width = Math.max(screenWidth, Math.max(getViewWidth(decorView), getViewWidth(dialogView)));
        int height = Math.max(screenHeight, Math.max(getViewHeight(decorView), getViewHeight(dialogView)));
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private static int getViewWidth(View view) {
        return view != null ? view.getWidth() : 0;
    }

    private static int getViewHeight(View view) {
        return view != null ? view.getHeight() : 0;
    }

    private static void overlayView(Bitmap bitmap, View view) {
        if (bitmap == null || view == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        drawViewOnCanvas(canvas, view);
    }

    /**
     * A null window token means the view is not attached, so it is skipped. Each view is drawn at
     * its screen location so that views from different windows line up; when the lookup throws, it
     * is drawn at the origin.
     */
    private static boolean drawViewOnCanvas(Canvas canvas, View view) {
        if (canvas == null || view == null
                || view.getWidth() <= 0 || view.getHeight() <= 0
                || view.getWindowToken() == null) {
            return false;
        }

        int[] location = new int[2];
        try {
            view.getLocationOnScreen(location);
        } catch (Exception e) {
            location[0] = 0;
            location[1] = 0;
        }
        // save and restoreToCount keep the translation from leaking into the next view drawn on
        // the same canvas.
        int saveCount = canvas.save();
        canvas.translate(location[0], location[1]);
        view.draw(canvas);
        canvas.restoreToCount(saveCount);
        return true;
    }

    // ==================== 隐私不同意后操作追踪 ====================

    public void trackPrivacyDisagreeThenAction(String actionName) {
        // Sends the reconfirm event only for the first action after a privacy disagree on the same
        // page, because the check consumes the flag.
        if (checkAndClearPrivacyDisagreePending()) {
            Map<String, Object> data = new HashMap<>();
            data.put("action", actionName);
            data.put("current_page", mCurrentPageName);
            ActionEventManager.sendAccountEvent(
                    "event_login_privacy_reconfirm_disagree_then_action",
                    "0",
                    ActionEventManager.getEventRespData(0, "", data)
            );
        }
    }
}
