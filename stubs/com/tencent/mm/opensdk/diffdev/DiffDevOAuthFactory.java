// Stand-in for com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory of the WeChat OpenSDK
// (com.tencent.mm.opensdk:wechat-sdk-android, an aar): sign-in by scanning a QR code with WeChat
// on another phone. auth() hands over a QR code (a PNG made with ZXing) at once; the player's
// phone (SCANNER, with its own WeChat user) scans it after SCAN_DELAY_MS and agrees, so the sign-in
// ends with WechatAuth_Err_OK and a code for that user (WeChatUser). detach() before that stops it.
package com.tencent.mm.opensdk.diffdev;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.openapi.WeChatUser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DiffDevOAuthFactory {

    /** The phone that scans the QR codes, as WeChatUser tells devices apart. */
    public static final String SCANNER = "player-phone";
    static final long SCAN_DELAY_MS = 1500;

    private static IDiffDevOAuth instance;

    private DiffDevOAuthFactory() {
    }

    public static synchronized IDiffDevOAuth getDiffDevOAuth() {
        if (instance == null) {
            instance = new ScanOAuth();
        }
        return instance;
    }

    private static final class ScanOAuth implements IDiffDevOAuth {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<OAuthListener> listeners = new ArrayList<>();
        private final List<Runnable> pending = new ArrayList<>();

        @Override
        public synchronized boolean auth(final String appId, String scope, String noncestr, String timestamp,
                                         String signature, OAuthListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
            detach();
            final byte[] png;
            try {
                // The QR code is drawn here from the request's own fields, with the scope ignored,
                // whereas the real SDK fetches its QR code from WeChat's server.
                png = qrCode("wechat-qr:" + appId + ":" + noncestr + ":" + timestamp + ":" + signature);
            } catch (WriterException e) {
                return false;
            }
            post(0, new Event() {
                @Override
                public void to(OAuthListener target) {
                    target.onAuthGotQrcode(Base64.encodeToString(png, Base64.NO_WRAP), png);
                }
            });
            post(SCAN_DELAY_MS, new Event() {
                @Override
                public void to(OAuthListener target) {
                    target.onQrcodeScanned();
                }
            });
            final String code = WeChatUser.authCode(appId, SCANNER);
            // This step is posted after the scan step with the same delay, so it runs just after
            // that step on the main looper. No real scan is awaited, so the sign-in cannot end in
            // WechatAuth_Err_Timeout or WechatAuth_Err_Cancel here, as it can with the real SDK.
            post(SCAN_DELAY_MS, new Event() {
                @Override
                public void to(OAuthListener target) {
                    target.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, code);
                }
            });
            return true;
        }

        private interface Event {
            void to(OAuthListener target);
        }

        private void post(long delay, final Event event) {
            Runnable step = new Runnable() {
                @Override
                public void run() {
                    List<OAuthListener> targets;
                    synchronized (ScanOAuth.this) {
                        if (!pending.remove(this)) {
                            return;
                        }
                        targets = new ArrayList<>(listeners);
                    }
                    for (OAuthListener target : targets) {
                        event.to(target);
                    }
                }
            };
            pending.add(step);
            mainHandler.postDelayed(step, delay);
        }

        private static byte[] qrCode(String text) throws WriterException {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        }

        @Override
        public synchronized void removeAllListeners() {
            listeners.clear();
        }

        @Override
        public synchronized boolean detach() {
            for (Runnable step : pending) {
                mainHandler.removeCallbacks(step);
            }
            pending.clear();
            return true;
        }
    }
}
