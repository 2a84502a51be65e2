package com.dranenor.antiaddiction;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Play-time report of a minor to the anti-addiction server. While running it posts the seconds
 * played since the last report (time in the background is not counted) to HEARTBEAT_PATH: at
 * start, every INTERVAL_MS, and whenever AntiManager asks (on resume). The request carries
 * appId, channelId, userId, age, duration, timestamp and sign (EncryptUtils.encryptMd5 with the
 * app key). The server keeps the day's total and answers
 * {"code":0,"data":{"userId":..,"status":s}}: status 1 shows the thirty-minute notice (page 2,
 * once per session), status 2 forces the player offline (page 3) and ends the reports. Used on
 * the main thread.
 */
public class AntiHeartbeat {

    /** Path of the report under antiAddictionDomain. */
    static final String HEARTBEAT_PATH = "/anti/v2/heartbeat";
    /** Time between two reports. */
    static final long INTERVAL_MS = 60 * 1000L;

    private static final int STATUS_NOTICE = 1;
    private static final int STATUS_OFFLINE = 2;

    private static final AntiHeartbeat INSTANCE = new AntiHeartbeat();

    boolean isRunning = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** The player of the running session, fixed at start (a new login replaces AntiManager's). */
    private String mUserId;
    private int mAge;
    /** elapsedRealtime up to which play time has been reported. */
    private long mReportedUntil;
    /** Set by a report made while the game was in the background: the time since is not play. */
    private boolean mPaused;
    private boolean mNoticeShown;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // While in the background nothing is played, so there is nothing to report.
            if (!mPaused) {
                heartbeat();
            }
            mHandler.postDelayed(this, INTERVAL_MS);
        }
    };

    /**
     * One callback object for every report, so HttpHelper's single callback field can't mix them
     * up. The answer is handled on the main thread.
     */
    private final PackNetCallBack mAnswer = new PackNetCallBack() {
        @Override
        public void success(JSONObject jsonObject) throws JSONException {
            final int code = jsonObject.getInt("code");
            JSONObject data = code == 0 ? jsonObject.getJSONObject("data") : new JSONObject();
            final int status = data.optInt("status", 0);
            final String userId = data.optString("userId", null);
            final String msg = jsonObject.optString("msg");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onAnswer(code, status, userId, msg);
                }
            });
        }

        @Override
        public void failed(int code, String msg) {
            // The next report carries on from the last one that was sent.
            Logger.showLogI("heartbeat failed: " + code + " " + msg);
        }
    };

    private AntiHeartbeat() {
    }

    public static AntiHeartbeat getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the reports for the player AntiManager holds now; the first one (0 s) goes at once.
     */
    public void start() {
        AntiManager manager = AntiManager.getInstance();
        mUserId = manager.getUserId();
        mAge = manager.getAge();
        mReportedUntil = SystemClock.elapsedRealtime();
        mPaused = false;
        mNoticeShown = false;
        isRunning = true;
        mHandler.removeCallbacks(mTick);
        heartbeat();
        mHandler.postDelayed(mTick, INTERVAL_MS);
    }

    /**
     * Reports the play time since the last report. After a report made in the background, the
     * next one (on resume) counts nothing for the time between.
     */
    public void heartbeat() {
        if (!isRunning) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long seconds = 0;
        if (mPaused) {
            mReportedUntil = now;
        } else {
            seconds = (now - mReportedUntil) / 1000;
            // Keeps the part of a second not yet reported for the next report.
            mReportedUntil += seconds * 1000;
        }
        mPaused = !AntiManager.getInstance().isOnResume;
        report(seconds);
    }

    /**
     * Ends the reports; play time not yet reported is sent first, and its answer is ignored.
     */
    public void stop() {
        if (isRunning && !mPaused) {
            long seconds = (SystemClock.elapsedRealtime() - mReportedUntil) / 1000;
            if (seconds > 0) {
                report(seconds);
            }
        }
        isRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    /**
     * Like stop, and also drops answers that have arrived but are not handled yet.
     */
    public void destroy() {
        stop();
        mHandler.removeCallbacksAndMessages(null);
    }

    private void report(long seconds) {
        AntiManager manager = AntiManager.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("appId", manager.getAppId());
        params.put("channelId", manager.getChannelId());
        params.put("userId", mUserId);
        params.put("age", String.valueOf(mAge));
        params.put("duration", String.valueOf(seconds));
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("sign", EncryptUtils.encryptMd5(params, manager.getAppKey()));
        try {
            HttpHelper.getInstance().postHeart(HEARTBEAT_PATH, params, mAnswer);
        } catch (RuntimeException e) {
            // No usable antiAddictionDomain: the URL is refused before anything is sent.
            Logger.showLogI("heartbeat not sent: " + e.getMessage());
        }
    }

    /**
     * An answer that arrives after stop (logout, exit), or that names another player than the
     * running session's (a report made before a new login), is ignored.
     */
    private void onAnswer(int code, int status, String userId, String msg) {
        if (!isRunning || (userId != null && !userId.equals(mUserId))) {
            return;
        }
        if (code != 0) {
            Logger.showLogI("heartbeat refused: " + code + " " + msg);
            return;
        }
        if (status == STATUS_OFFLINE) {
            stop();
            AntiManager.getInstance().showAntiPage(3);
        } else if (status == STATUS_NOTICE && !mNoticeShown) {
            mNoticeShown = true;
            AntiManager.getInstance().showAntiPage(2);
        }
    }
}
