/*
 * Robolectric tests of the core SDK utilities, run against a local GameServer started once for the
 * class. They cover asset config reading and decryption, environment collection, OAID and OneID
 * lookup, cookie storage and the network interceptors. Tests that need it call app() first, which
 * hands the test Application to GSUtils. encrypt builds an encrypted asset in the layout the
 * config reader expects, so the crypto test needs no shipped data file.
 */
package com.fenletix.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.dranenor.antiaddiction.RetryInterceptor;
import com.fenletix.core.oaid.OaidCallback;
import com.fenletix.core.oaid.impl.MsaImpl;
import com.fenletix.core.util.GSUtils;
import com.fenletix.core.util.env.oaid.OaidHelper;
import com.fenletix.core.util.env.oneid.OneIdHelper;
import com.fenletix.core.util.env.pool.EnvPool;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.fenletix.core.util.net.PersistenceCookieJar;
import com.fenletix.core.util.net.interceptor.NetworkInterceptor;
import com.fenletix.core.util.pack.ConfigCryptoUtils;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.core.util.sp.SpUtils;

import gameserver.GameServer;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test; the OneID and retry tests send their requests to it.
        GameServer.start();
    }

    /**
     * Returns the Robolectric Application after handing it to GSUtils; some tests call it and
     * discard the result, only for that side effect.
     */
    private static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        GSUtils.getInstance().initWithApplication(app);
        return app;
    }

    /** Encrypts as a ".data" asset is laid out: salt | iv | HMAC-SHA256(iv | ciphertext) | AES-CBC. */
    private static byte[] encrypt(String plain, String seed) throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[16];
        byte[] iv = new byte[16];
        random.nextBytes(salt);
        random.nextBytes(iv);
        // The key is SHA-256 over the seed's UTF-8 bytes followed by the salt, so the same seed
        // gives a different 32-byte key for each file, and 32 bytes makes it AES-256.
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(seed.getBytes(StandardCharsets.UTF_8));
        sha.update(salt);
        byte[] key = sha.digest();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // With CBC and PKCS5 padding the ciphertext is the plaintext rounded up to the next
        // 16-byte block; for example, the 11 bytes of "GS_APPID=2\n" become 16.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] ct = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // The same key serves for the MAC, which covers the iv and then the ciphertext, so a
        // reader can check both before decrypting.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        mac.update(iv);
        byte[] hmac = mac.doFinal(ct);
        // The header is 16 salt + 16 iv + 32 MAC = 64 bytes, so a 16-byte ciphertext gives an
        // 80-byte file.
        byte[] out = new byte[64 + ct.length];
        System.arraycopy(salt, 0, out, 0, 16);
        System.arraycopy(iv, 0, out, 16, 16);
        System.arraycopy(hmac, 0, out, 32, 32);
        System.arraycopy(ct, 0, out, 64, ct.length);
        return out;
    }

    @Test
    public void configIsReadFromTheShippedAssets() {
        // The values asserted below are those of the test build's shipped assets.
        Map<String, String> params = PackUtils.getAssetPropConfig(app(), "sdk_config.properties");
        assertEquals("org.cocos2dx.javascript.AppActivity", params.get("FENLETIX_Welcome_Screen"));
        assertEquals("1010001", PackUtils.getInstance().getSDKParams(app()).getString("GS_COMMON_APPID", ""));
        assertTrue(PackUtils.getInstance().isMainland());
    }

    @Test
    public void encryptedSiblingIsPreferredAndAWrongSeedFallsBackToThePlainFile() throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        files.put("sdk_config.properties", "GS_APPID=1\n".getBytes(StandardCharsets.UTF_8));
        // The encrypted sibling sits under sdk/ with a .data suffix, next to a plain file of the
        // same base name; reading the plain name is expected to find it.
        files.put("sdk/sdk_config.data", encrypt("GS_APPID=2\n", "seed-one"));
        Context context = TestSupport.withAssets(app(), files);
        // The validator accepts only text that contains '=', which both payloads pass.
        ConfigCryptoUtils.AssetContentValidator nonEmpty = content -> content.contains("=");

        // With the right seed, the decrypted sibling wins over the plain file.
        assertEquals("GS_APPID=2\n", ConfigCryptoUtils.readAssetToString(context, "sdk_config.properties", "seed-one", nonEmpty));
        // With a wrong seed the derived key differs, so the sibling fails its check and the plain
        // file is read; the next assert shows the same without a validator.
        assertEquals("GS_APPID=1\n", ConfigCryptoUtils.readAssetToString(context, "sdk_config.properties", "seed-two", nonEmpty));
        assertEquals("GS_APPID=1\n", ConfigCryptoUtils.readAssetToString(context, "sdk_config.properties", "seed-two"));
        // Asked for by its own name, a ".data" file that does not decrypt gives nothing, not its
        // ciphertext.
        assertEquals("", ConfigCryptoUtils.readAssetToString(context, "sdk/sdk_config.data", "seed-two"));
        // The byte-level reader likewise returns an empty array, not null.
        assertEquals(0, ConfigCryptoUtils.readAssetBytesWithDataFallback(context, "sdk/sdk_config.data", "seed-two").length);
    }

    @Test
    public void envCollectionEndsInOnSuccessWithThePooledKeysFilled() throws Exception {
        app();
        // Clears earlier collection so this run starts it afresh.
        EnvUtils.getInstance().cleanup();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean done = new AtomicBoolean();
        // Started on a worker thread, so the callback is awaited rather than expected to have run
        // when the call returns.
        new Thread(() -> GSUtils.getInstance().initWithActivity(activity, () -> done.set(true))).start();

        TestSupport.await("EnvCallback.onSuccess", 10000, done::get);

        EnvPool pool = EnvPool.getInstance();
        for (String key : new String[]{"app_package_name", "os_type", "device_model", "os_version", "device_id", "coneid", "cost_time"}) {
            assertFalse(key + " is empty", pool.getStringEnv(key, "").isEmpty());
        }
        assertEquals(activity.getPackageName(), pool.getStringEnv("app_package_name", ""));
        // A second caller after the collection is answered at once, on its own thread.
        AtomicBoolean again = new AtomicBoolean();
        GSUtils.getInstance().initWithActivity(activity, () -> again.set(true));
        assertTrue(again.get());
    }

    @Test
    public void oaidLookupOnThisHostFailsAndTheDeviceIdFallsBack() throws Exception {
        // Both OAID callbacks only record what happened; on this host the failure branch is the
        // one expected.
        Application app = app();
        AtomicReference<String> result = new AtomicReference<>();
        OaidHelper.getInstance().loadOaid(app, new OaidCallback() {
            @Override
            public void onSuccess(String oaid, String vaid, String aaid) {
                result.set("success:" + oaid);
            }

            @Override
            public void onFailed() {
                result.set("failed");
            }
        });
        TestSupport.await("OAID answer", 5000, () -> result.get() != null);
        assertEquals("failed", result.get());
        // Even without an OAID, a device id is still produced.
        assertFalse(com.fenletix.core.util.env.utils.BaseDeviceUtils.getDeviceId(app).isEmpty());
    }

    @Test
    public void anMsaIdServiceThatIsBoundButNeverConnectsAnswersNoOaid() throws Exception {
        // API 29 takes the MSA service path; the main looper is not run, so the bind never connects.
        int sdk = Build.VERSION.SDK_INT;
        // Set through reflection because SDK_INT is a static final field, and restored in finally
        // so later tests in the same JVM see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        AtomicReference<String> oaid = new AtomicReference<>();
        try {
            MsaImpl.getInstance().getOaid(app(), loaded -> oaid.set(loaded.getOaid()));
            // Polls for up to five seconds because the answer arrives on another thread; an empty
            // string, not null, is the expected no-OAID answer.
            long end = System.currentTimeMillis() + 5000;
            while (oaid.get() == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("", oaid.get());
    }

    @Test
    public void anExpiredCookieFromTheServerDeletesTheStoredOne() {
        PersistenceCookieJar jar = new PersistenceCookieJar();
        HttpUrl url = HttpUrl.get("http://127.0.0.1/");
        // Parsed without Max-Age, this is a session cookie, which the jar still returns for the
        // same URL.
        jar.saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "sid=abc")));
        assertEquals(1, jar.loadForRequest(url).size());
        // Max-Age=0 gives an expiry in the past, and storing it is expected to remove the earlier
        // sid rather than add a second entry.
        jar.saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "sid=deleted; Max-Age=0")));
        assertTrue(jar.loadForRequest(url).isEmpty());
    }

    @Test
    public void oneIdIsFetchedFromTheServerAndKeptForTheSameDevice() throws Exception {
        Application app = app();
        // createConeID runs before initOneId; the test then polls the oneId preferences for the
        // soneid key until the server's answer is stored.
        OneIdHelper.getInstance().createConeID(app);
        OneIdHelper.getInstance().initOneId();
        TestSupport.await("soneid", 10000,
                () -> !SpUtils.getInstance().getString(app, "oneId", "soneid", "").isEmpty());

        String soneid = SpUtils.getInstance().getString(app, "oneId", "soneid", "");
        // The stored soneid must match both the env pool and getOneId, and getOneId's coneid must
        // match the pool's.
        assertEquals(soneid, EnvPool.getInstance().getStringEnv("soneid", ""));
        assertEquals(soneid, OneIdHelper.getInstance().getOneId().get("soneid"));
        assertEquals(EnvPool.getInstance().getStringEnv("coneid", ""), OneIdHelper.getInstance().getOneId().get("coneid"));
    }

    @Test
    public void aBinaryBodyPassesTheProbeUnchanged() throws Exception {
        byte[] raw = {(byte) 0xFF, 0, (byte) 0xC3, 0x28, (byte) 0x89, 0x50};
        // The later interceptor answers every call itself with these bytes as image/png, so no
        // request leaves the client; NetworkInterceptor, added first, sees that response on its
        // way back and must leave the body byte for byte.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new NetworkInterceptor(null))
                .addInterceptor(chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(200).message("OK").body(ResponseBody.create(MediaType.parse("image/png"), raw)).build())
                .build();
        try (Response response = client.newCall(new Request.Builder().url("http://127.0.0.1/logo.png").build()).execute()) {
            assertArrayEquals(raw, response.body().bytes());
        }
    }

    @Test
    public void anAntiAddictionRequestTheMainDomainRefusesIsSentToTheParkedDomain() throws Exception {
        String parked = "http://127.0.0.1:" + GameServer.PORT;
        // The main base points at /down on the local server and the fallback at its root, so the
        // heartbeat is expected to be sent again under the fallback base.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RetryInterceptor(parked + "/down", parked)).build();
        Request heartbeat = new Request.Builder().url(parked + "/down/anti/v2/heartbeat")
                .post(RequestBody.create(MediaType.parse("application/json"), "{}")).build();
        try (Response response = client.newCall(heartbeat).execute()) {
            // A 200 here means the request reached the fallback base, since the path under /down
            // is the one expected to be refused.
            assertEquals(200, response.code());
        }
    }

    @Test
    public void probeDecodesEscapedHeaderTextIncludingDollarSigns() {
        NetworkInterceptor interceptor = new NetworkInterceptor(null);
        assertEquals("登录$1", interceptor.unicodeToChinese("\\u767b\\u5f55\\u00241"));
    }
}
