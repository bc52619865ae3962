/*
 * Rebuilds each outgoing OkHttp request with named device, system, app and signature values before
 * passing it down the chain. Most device values come from system property reads or package queries
 * and are cached in static AcDeviceInfoUtil fields. A cached value is reused only when it is
 * non-empty (or, for screen size, positive), so an empty lookup is retried on the next request.
 * For signing, the signing algorithm, a hex digest of the body and the formatted request time are
 * sorted in a TreeMap and joined, the static appKey is appended, and the result is signed with
 * HMAC-SHA1 keyed by the static secretKey. Those static fields and the context field must be set
 * before the first request passes through.
 */
package com.oplus.account.netrequest.intercepter;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.material.color.utilities.m0_2;
import com.oplus.account.netrequest.annotation.AcNeedEncrypt;
import com.oplus.account.netrequest.utils.AcDeviceInfoUtil;
import com.oplus.account.netrequest.utils.ContextHolder;
import com.oplus.account.netrequest.utils.ReflectUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import selrilio.FloatProperty;
import app.errors.AppRuntimeException;
import com.accountbase.AccountLogger;
import nk.g_2;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import seedling2.SeedlingOptionsParser;
import textutil.LogMessageBuilder;
import buffer.f_2;

/**
 * Apart from context, all state this interceptor reads is static, so every instance shares the
 * same keys, overseas flag and AcDeviceInfoUtil caches.
 */
public final class AcHeaderInterceptor extends BaseInterceptor {
    /**
     * Sent as both X-Sign-Key and X-App-AcAppKey, and appended to the signed text. Being static,
     * one value serves every instance.
     */
    public static String appKey;
    /**
     * Sent as the text true or false in X-App-OverseaClient.
     */
    public static boolean overseas;
    /**
     * HMAC-SHA1 key, read as UTF-8 bytes. If it is null, getBytes throws, the catch around signing
     * logs it, and the sign is left empty.
     */
    public static String secretKey;
    /**
     * Source of system services, the package manager, the content resolver and resources. It must
     * be non-null before intercept runs, because nothing here checks it.
     */
    public Context context;

    @Override // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        String country;
        String osRomVersion;
        String characteristics;
        String productName;
        String otaVersion;
        String hostVersion;
        String hostPackage;
        String foldMode;
        String deviceName;
        String marketName;
        String bodyMd5;
        String category;
        String language;
        g_2 realInterceptorChain = (g_2) chain;
        Request initialRequest = realInterceptorChain.e;
        // newBuilder starts from the incoming request, so its URL, body and existing values carry
        // over into the rebuilt copy.
        Request.Builder requestBuilder = initialRequest.newBuilder();
        // Prefixing an empty string turns a null model into the text "null". URL-encoding as UTF-8
        // keeps spaces and non-ASCII characters intact; for example, a model "A B" is sent as
        // "A+B".
        requestBuilder.a("X-Device-Model", URLEncoder.encode("" + Build.MODEL, StandardCharsets.UTF_8.name()));
        StringBuilder sb = new StringBuilder("");
        int deviceHeight = AcDeviceInfoUtil.screenHeight;
        // Screen height is cached in a static field, where 0 or a negative value means not yet
        // measured. In that case the window's maximum bounds are queried once and the height is
        // stored.
        if (deviceHeight <= 0) {
            deviceHeight = ((WindowManager) this.context.getSystemService("window")).getMaximumWindowMetrics().getBounds().height();
            AcDeviceInfoUtil.screenHeight = deviceHeight;
        }
        requestBuilder.a("X-Device-HT", sb.append(deviceHeight).toString());
        StringBuilder sb2 = new StringBuilder("");
        int deviceWidth = AcDeviceInfoUtil.screenWidth;
        // Width follows the same rule: it is measured only while the cached value is 0 or below.
        if (deviceWidth <= 0) {
            deviceWidth = ((WindowManager) this.context.getSystemService("window")).getMaximumWindowMetrics().getBounds().width();
            AcDeviceInfoUtil.screenWidth = deviceWidth;
        }
        requestBuilder.a("X-Device-WD", sb2.append(deviceWidth).toString());
        requestBuilder.a("X-Device-Brand", URLEncoder.encode("" + Build.BRAND, StandardCharsets.UTF_8.name()));
        StringBuilder sb3 = new StringBuilder("");
        // A non-empty cached category wins. Otherwise the first match among watch feature, pc
        // feature, tablet characteristic, TV mode and fold feature decides. Only Watch, foldPhone
        // and Mobile give a non-empty category, so every other branch caches an empty value and
        // these checks run again on each request.
        if (!TextUtils.isEmpty(AcDeviceInfoUtil.deviceCategory)) {
            category = AcDeviceInfoUtil.deviceCategory;
        } else {
            if (this.context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                category = "Watch";
                AcDeviceInfoUtil.deviceCategory = "Watch";
            } else {
                category = "";
                if (this.context.getPackageManager().hasSystemFeature("android.hardware.type.pc")) {
                    AcDeviceInfoUtil.deviceCategory = "";
                } else {
                    try {
                        // Reflective read of ro.build.characteristics. An exception leaves
                        // characteristics null, which TextUtils.isEmpty treats as not a tablet.
                        characteristics = (String) ReflectUtil.invokeStatic("android.os.SystemProperties", "get", new Class[]{String.class}, new Object[]{"ro.build.characteristics"});
                    } catch (Exception e) {
                        characteristics = null;
                        FloatProperty.log("AcDeviceInfoUtil", "getDeviceCategory padTag null error:" + e.getMessage());
                    }
                    if (!TextUtils.isEmpty(characteristics) && characteristics.contains("tablet")) {
                        AcDeviceInfoUtil.deviceCategory = "";
                    } else {
                        // UiModeManager mode type 4 is the television type. A TV gets an empty
                        // category, and any other mode goes on to the fold-feature check.
                        if (4 != ((UiModeManager) this.context.getSystemService("uimode")).getCurrentModeType()) {
                            if (AcDeviceInfoUtil.hasFeature("oplus.hardware.type.fold")) {
                                category = "foldPhone";
                                AcDeviceInfoUtil.deviceCategory = "foldPhone";
                            } else {
                                category = "Mobile";
                                AcDeviceInfoUtil.deviceCategory = "Mobile";
                            }
                        } else {
                            AcDeviceInfoUtil.deviceCategory = "";
                        }
                    }
                }
            }
        }
        // category is never null here, so the encoded value is either empty or one of Watch,
        // foldPhone and Mobile.
        requestBuilder.a("X-Device-HardwareType", URLEncoder.encode(sb3.append(category).toString(), StandardCharsets.UTF_8.name()));
        // True if any one of the large-screen system feature, the tablet feature or the fold
        // feature check passes. The boolean is sent as the text true or false.
        requestBuilder.a("X-Device-LSD", "" + (this.context.getPackageManager().hasSystemFeature("oplus.feature.largescreen") || AcDeviceInfoUtil.hasFeature("oplus.hardware.type.tablet") || AcDeviceInfoUtil.hasFeature("oplus.hardware.type.fold")));
        String regionMark = "";
        // Country is the cached region if it is non-empty. Otherwise it comes from up to two
        // reflective property reads, the second made only when the first gives nothing. An
        // exception is logged and leaves the field as it was.
        if (!TextUtils.isEmpty(AcDeviceInfoUtil.region)) {
            country = AcDeviceInfoUtil.region;
        } else {
            if (TextUtils.isEmpty(AcDeviceInfoUtil.region)) {
                try {
                    AcDeviceInfoUtil.region = (String) ReflectUtil.invokeStatic("android.os.SystemProperties", "get", new Class[]{String.class, String.class}, new Object[]{"persist.sys.oplus.region", ""});
                } catch (Exception e) {
                    FloatProperty.log("AcDeviceInfoUtil", "getRegionUserSet error:" + e.getMessage());
                }
            }
            if (TextUtils.isEmpty(AcDeviceInfoUtil.region)) {
                Object[] args = {SeedlingOptionsParser.decode(""), ""};
                try {
                    AcDeviceInfoUtil.region = (String) ReflectUtil.invokeStatic("android.os.SystemProperties", "get", new Class[]{String.class, String.class}, args);
                } catch (Exception e) {
                    FloatProperty.log("AcDeviceInfoUtil", "getRegionUserSet error2:" + e.getMessage());
                }
            }
            if ("".equalsIgnoreCase(AcDeviceInfoUtil.region)) {
                AcDeviceInfoUtil.region = "";
            }
            country = AcDeviceInfoUtil.region;
        }
        requestBuilder.a("X-Context-Country", country);
        // The default Calendar's time zone ID, for example Europe/Berlin, is read fresh on every
        // request and never cached.
        requestBuilder.a("X-Context-TimeZone", Calendar.getInstance().getTimeZone().getID());
        // The region mark comes from a chain of up to five reflective property reads, stopping at
        // the first non-empty result. The outcome of each attempt is logged.
        if (!TextUtils.isEmpty(AcDeviceInfoUtil.regionMark)) {
            regionMark = AcDeviceInfoUtil.regionMark;
        } else {
            String deviceRegionMark;
            if (TextUtils.isEmpty("")) {
                try {
                    deviceRegionMark = (String) ReflectUtil.invokeStatic("android.os.SystemProperties", "get", new Class[]{String.class, String.class}, new Object[]{"ro.oplus.pipeline.region", ""});
                } catch (Exception e) {
                    FloatProperty.log("AcDeviceInfoUtil", "getRegionMark error1:" + e.getMessage());
                    deviceRegionMark = "";
                }
                Log.i("AcDeviceInfoUtil", "getDeviceRegionMark in 12.1:" + deviceRegionMark);
            } else {
                deviceRegionMark = "";
            }
            // Each later read runs only while the mark is still empty, so an earlier success skips
            // all of them.
            if (TextUtils.isEmpty(deviceRegionMark)) {
                try {
                    deviceRegionMark = (String) ReflectUtil.invokeStatic("android.os.SystemProperties", "get", new Class[]{String.class, String.class}, new Object[]{"ro.vendor.oplus.regionmark", ""});
                } catch (Exception e) {
                    FloatProperty.log("AcDeviceInfoUtil", "getRegionMark error2:" + e.getMessage());
                }
                Log.i("AcDeviceInfoUtil", "getDeviceRegionMark in pure:" + deviceRegionMark);
            }
            if (TextUtils.isEmpty(deviceRegionMark)) {
                Object[] args = {SeedlingOptionsParser.decode(""), ""};
                try {
                    deviceRegionMark = (String) ReflectUtil.invokeStatic("android.os.SystemProperties", "get", new Class[]{String.class, String.class}, args);
                } catch (Exception e) {
                    FloatProperty.log("AcDeviceInfoUtil", "getRegionMark error3:" + e.getMessage());
                }
                Log.i("AcDeviceInfoUtil", "getDeviceRegionMark in notpure:" + deviceRegionMark);
            }
            if (TextUtils.isEmpty(deviceRegionMark)) {
                try {
                    deviceRegionMark = (String) ReflectUtil.invokeStatic("android.os.SystemProperties", "get", new Class[]{String.class, String.class}, new Object[]{"ro.vendor.oplus.aftersale.region", ""});
                } catch (Exception e) {
                    FloatProperty.log("AcDeviceInfoUtil", "getRegionMark error4:" + e.getMessage());
                }
                Log.i("AcDeviceInfoUtil", "getDeviceRegionMark in aftersalePure:" + deviceRegionMark);
            }
            if (TextUtils.isEmpty(deviceRegionMark)) {
                Object[] args = {SeedlingOptionsParser.decode(""), ""};
                try {
                    deviceRegionMark = (String) ReflectUtil.invokeStatic("android.os.SystemProperties", "get", new Class[]{String.class, String.class}, args);
                } catch (Exception e) {
                    FloatProperty.log("AcDeviceInfoUtil", "getRegionMark error5:" + e.getMessage());
                }
                Log.i("AcDeviceInfoUtil", "getDeviceRegionMark in aftersaleNotPure:" + deviceRegionMark);
            }
            if (!"".equalsIgnoreCase(deviceRegionMark)) {
                regionMark = deviceRegionMark;
            }
            // The mark is stored even when empty. The isEmpty test above then makes the next
            // request repeat the whole chain.
            AcDeviceInfoUtil.regionMark = regionMark;
        }
        requestBuilder.a("X-Context-MaskRegion", regionMark);
        // Locale.toString form with an underscore, for example en_US, unlike the BCP 47 tag sent
        // later.
        requestBuilder.a("X-Context-Locale", Locale.getDefault().toString());
        StringBuilder sb4 = new StringBuilder("");
        // The ROM version is the cached value if non-empty, otherwise the result of two reflective
        // reads in turn. If both fail, the null field is appended as the text "null" before
        // encoding.
        if (!TextUtils.isEmpty(AcDeviceInfoUtil.osRomVersion)) {
            osRomVersion = AcDeviceInfoUtil.osRomVersion;
        } else {
            if (TextUtils.isEmpty(AcDeviceInfoUtil.osRomVersion)) {
                try {
                    AcDeviceInfoUtil.osRomVersion = (String) ReflectUtil.invokeStatic("android.os.SystemProperties", "get", new Class[]{String.class}, new Object[]{"ro.build.version.oplusrom"});
                } catch (Exception e) {
                    FloatProperty.log("AcDeviceInfoUtil", "getOplusOsRomVersion error1:" + e.getMessage());
                }
            }
            if (TextUtils.isEmpty(AcDeviceInfoUtil.osRomVersion)) {
                Object[] args = {SeedlingOptionsParser.decode("")};
                try {
                    AcDeviceInfoUtil.osRomVersion = (String) ReflectUtil.invokeStatic("android.os.SystemProperties", "get", new Class[]{String.class}, args);
                } catch (Exception e) {
                    FloatProperty.log("AcDeviceInfoUtil", "getOplusOsRomVersion error2:" + e.getMessage());
                }
            }
            osRomVersion = AcDeviceInfoUtil.osRomVersion;
        }
        requestBuilder.a("", URLEncoder.encode(sb4.append(osRomVersion).toString(), StandardCharsets.UTF_8.name()));
        requestBuilder.a("", Build.VERSION.RELEASE);
        // SDK_INT as decimal text, for example 33.
        requestBuilder.a("X-Sys-AndroidVersion", String.valueOf(Build.VERSION.SDK_INT));
        requestBuilder.a("X-Sys-OsVersionCode", AcDeviceInfoUtil.getOsVersionCode() + "");
        // Build.TIME is the build timestamp in milliseconds since the epoch, sent as decimal text.
        requestBuilder.a("X-Sys-OsBuildTime", "" + Build.TIME);
        StringBuilder sb5 = new StringBuilder("");
        // Product name and OTA version follow the same pattern: the cached value if non-empty,
        // else a single reflective property read. A failed read is only logged and leaves the
        // field unchanged.
        if (!TextUtils.isEmpty(AcDeviceInfoUtil.productName)) {
            productName = AcDeviceInfoUtil.productName;
        } else {
            try {
                AcDeviceInfoUtil.productName = (String) ReflectUtil.invokeStatic("android.os.SystemProperties", "get", new Class[]{String.class}, new Object[]{"ro.product.name"});
            } catch (Exception e) {
                FloatProperty.log("AcDeviceInfoUtil", "getOsProductName error:" + e.getMessage());
            }
            productName = AcDeviceInfoUtil.productName;
        }
        requestBuilder.a("", URLEncoder.encode(sb5.append(productName).toString(), StandardCharsets.UTF_8.name()));
        StringBuilder sb6 = new StringBuilder("");
        if (!TextUtils.isEmpty(AcDeviceInfoUtil.otaVersion)) {
            otaVersion = AcDeviceInfoUtil.otaVersion;
        } else {
            try {
                AcDeviceInfoUtil.otaVersion = (String) ReflectUtil.invokeStatic("android.os.SystemProperties", "get", new Class[]{String.class}, new Object[]{"ro.build.version.ota"});
            } catch (Exception e) {
                FloatProperty.log("AcDeviceInfoUtil", "getOsOtaVersion error:" + e.getMessage());
            }
            otaVersion = AcDeviceInfoUtil.otaVersion;
        }
        requestBuilder.a("X-Sys-Rotaver", URLEncoder.encode(sb6.append(otaVersion).toString(), StandardCharsets.UTF_8.name()));
        StringBuilder sb7 = new StringBuilder("");
        // Finds the package that hosts the account provider authority; flags 0 asks for no extra
        // info. When nothing resolves, appending the null name produces the text "null".
        ProviderInfo providerInfo = this.context.getPackageManager().resolveContentProvider("com.usercenter.authorities.provider.open", 0);
        requestBuilder.a("X-App-AcPackage", sb7.append(providerInfo != null ? providerInfo.packageName : null).toString());
        StringBuilder sb8 = new StringBuilder("");
        // Resolved again to look up that package's versionCode. An empty name, a lookup exception
        // or a null PackageInfo each give 0.
        ProviderInfo accountProviderInfo = this.context.getPackageManager().resolveContentProvider("com.usercenter.authorities.provider.open", 0);
        String accountPackageName = accountProviderInfo != null ? accountProviderInfo.packageName : null;
        int accountVersionCode;
        if (TextUtils.isEmpty(accountPackageName)) {
            Log.e("AcDeviceInfoUtil", "accountAppPkgName is empty");
            accountVersionCode = 0;
        } else {
            try {
                PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(accountPackageName, 0);
                accountVersionCode = packageInfo != null ? packageInfo.versionCode : 0;
            } catch (Exception e) {
                Log.e("AcDeviceInfoUtil", e.getMessage());
                accountVersionCode = 0;
            }
        }
        requestBuilder.a("X-App-AcVersion", sb8.append(accountVersionCode).toString());
        requestBuilder.a("X-App-OverseaClient", "" + overseas);
        // The host package is this application's own package name, cached after the first request.
        if (!TextUtils.isEmpty(AcDeviceInfoUtil.hostPackage)) {
            hostPackage = AcDeviceInfoUtil.hostPackage;
        } else {
            String packageName = this.context.getApplicationContext().getApplicationInfo().packageName;
            AcDeviceInfoUtil.hostPackage = packageName;
            hostPackage = packageName;
        }
        requestBuilder.a("X-App-HostPackage", hostPackage);
        // Host versionCode comes from the package manager. If the package is not found, the empty
        // result is cached and looked up again on the next request.
        if (!TextUtils.isEmpty(AcDeviceInfoUtil.hostVersion)) {
            hostVersion = AcDeviceInfoUtil.hostVersion;
        } else {
            String packageName = this.context.getPackageName();
            PackageManager packageManager = this.context.getPackageManager();
            try {
                hostVersion = String.valueOf(packageManager.getPackageInfo(packageName, 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("AcDeviceInfoUtil", e.getMessage());
                hostVersion = "";
            }
            AcDeviceInfoUtil.hostVersion = hostVersion;
        }
        requestBuilder.a("X-App-HostVersion", hostVersion);
        // Fold mode is read from a global setting on every request and never cached. A missing
        // setting and an exception both give an empty value.
        try {
            foldMode = Settings.Global.getString(this.context.getContentResolver(), "oplus_system_folding_mode");
        } catch (Exception e) {
            Log.e("AcDeviceInfoUtil", e.getMessage());
            foldMode = null;
        }
        if (foldMode == null) {
            foldMode = "";
        }
        requestBuilder.a("X-App-FoldMode", foldMode);
        StringBuilder sb9 = new StringBuilder("");
        // The device name comes from static getDeviceName(Context) methods called reflectively on
        // two classes. The second call runs only if the first returns empty or throws.
        if (!TextUtils.isEmpty(AcDeviceInfoUtil.deviceName)) {
            deviceName = AcDeviceInfoUtil.deviceName;
        } else {
            if (TextUtils.isEmpty(AcDeviceInfoUtil.deviceName)) {
                try {
                    AcDeviceInfoUtil.deviceName = (String) ReflectUtil.invokeStatic("com.oplus.os.OplusBuild", "getDeviceName", new Class[]{Context.class}, new Object[]{this.context});
                } catch (Exception e) {
                    FloatProperty.log("AcDeviceInfoUtil", "getDeviceName error1:" + e.getMessage());
                }
            }
            if (TextUtils.isEmpty(AcDeviceInfoUtil.deviceName)) {
                String buildClassName = SeedlingOptionsParser.decode("");
                try {
                    AcDeviceInfoUtil.deviceName = (String) ReflectUtil.invokeStatic(buildClassName, "getDeviceName", new Class[]{Context.class}, new Object[]{this.context});
                } catch (Exception e) {
                    FloatProperty.log("AcDeviceInfoUtil", "getDeviceName error2:" + e.getMessage());
                }
            }
            deviceName = AcDeviceInfoUtil.deviceName;
        }
        requestBuilder.a("X-Safety-DeviceName", URLEncoder.encode(sb9.append(deviceName).toString(), StandardCharsets.UTF_8.name()));
        StringBuilder sb10 = new StringBuilder("");
        // Market name uses the same cached two-step property read as the ROM version.
        if (!TextUtils.isEmpty(AcDeviceInfoUtil.marketName)) {
            marketName = AcDeviceInfoUtil.marketName;
        } else {
            if (TextUtils.isEmpty(AcDeviceInfoUtil.marketName)) {
                try {
                    AcDeviceInfoUtil.marketName = (String) ReflectUtil.invokeStatic("android.os.SystemProperties", "get", new Class[]{String.class}, new Object[]{"ro.vendor.oplus.market.name"});
                } catch (Exception e) {
                    FloatProperty.log("AcDeviceInfoUtil", "getPhoneMarketName error1:" + e.getMessage());
                }
            }
            if (TextUtils.isEmpty(AcDeviceInfoUtil.marketName)) {
                Object[] args = {SeedlingOptionsParser.decode("")};
                try {
                    AcDeviceInfoUtil.marketName = (String) ReflectUtil.invokeStatic("android.os.SystemProperties", "get", new Class[]{String.class}, args);
                } catch (Exception e) {
                    FloatProperty.log("AcDeviceInfoUtil", "getPhoneMarketName error2:" + e.getMessage());
                }
            }
            marketName = AcDeviceInfoUtil.marketName;
        }
        requestBuilder.a("X-Safety-MarketName", URLEncoder.encode(sb10.append(marketName).toString(), StandardCharsets.UTF_8.name()));
        // The envelope version comes from an AcNeedEncrypt annotation found for this request.
        // Without one, the value is empty.
        AcNeedEncrypt acNeedEncrypt = (AcNeedEncrypt) ContextHolder.findAnnotation(initialRequest, AcNeedEncrypt.class);
        requestBuilder.a("X-Envelope-Version", acNeedEncrypt != null ? acNeedEncrypt.version() : "");
        requestBuilder.a("X-Sign-Key", appKey);
        requestBuilder.a("X-App-AcAppKey", appKey);
        requestBuilder.a("X-Sign-Algorithm", "HMAC1_SK");
        // One timestamp feeds both X-RequestTime (raw milliseconds) and the formatted requestTime
        // sign field, so the two always come from the same instant.
        long currentTimeMillis = System.currentTimeMillis();
        requestBuilder.a("X-RequestTime", currentTimeMillis + "");
        StringBuilder sb12 = new StringBuilder("");
        String formattedRequestTime = AppRuntimeException.formatTimestamp("", currentTimeMillis);
        // Sorted sign parameters: algorithm, body digest and request time
        TreeMap treeMap = new TreeMap();
        // TreeMap orders keys by natural String order, so the joined text always lists
        // requestBody, requestTime, signAlgorithm whatever the insertion order. requestBody
        // precedes requestTime because 'B' sorts before 'T'.
        treeMap.put("signAlgorithm", "HMAC1_SK");
        RequestBody requestBody = initialRequest.body;
        byte[] bodyBytes = null;
        // The body is written into a buffer to get its bytes. A null body or an IOException leaves
        // bodyBytes null, and the digest is then empty.
        if (requestBody != null) {
            try {
                f_2 buffer = new f_2();
                requestBody.writeTo(buffer);
                bodyBytes = buffer.I(buffer.b);
            } catch (IOException e) {
                Log.e("AcIntercept.AcHeader", "calculateBodyMd5 Exception " + e.getMessage());
            }
        }
        if (bodyBytes != null) {
            try {
                // An unsupported algorithm name makes getInstance throw NoSuchAlgorithmException,
                // which is caught and gives an empty digest.
                MessageDigest messageDigest = MessageDigest.getInstance("");
                messageDigest.update(bodyBytes);
                byte[] digest = messageDigest.digest();
                StringBuilder sb13 = new StringBuilder("");
                // Each digest byte becomes two lowercase hex digits. A negative byte is shifted
                // into 0..255, and values below 16 get a leading zero. For example, byte -5
                // becomes 251, "fb", and byte 10 becomes "0a".
                for (int i2 = 0; i2 < digest.length; i2++) {
                    int i3 = digest[i2];
                    if (i3 < 0) {
                        i3 += 256;
                    }
                    if (i3 < 16) {
                        sb13.append("0");
                    }
                    sb13.append(Integer.toHexString(i3));
                }
                bodyMd5 = sb13.toString();
            } catch (NoSuchAlgorithmException e) {
                FloatProperty.log("AcIntercept.MD5", "calcMd5 fail, " + e.getMessage());
                bodyMd5 = "";
            }
            Log.i("AcIntercept.AcHeader", "calculate  bytes.length:" + bodyBytes.length + "" + bodyMd5);
        } else {
            Log.e("AcIntercept.AcHeader", "calculateBodyMd5 readByteArray empty");
            bodyMd5 = "";
        }
        treeMap.put("requestBody", bodyMd5);
        treeMap.put("requestTime", formattedRequestTime);
        // NonNullValueFilter drops entries whose value is null, each remaining entry is mapped by
        // m0_2(3), and the results are joined with &, after which appKey is appended. bodyMd5 is
        // never null here, so only a null formatted time can drop an entry.
        String signContent = LogMessageBuilder.of((String) treeMap.entrySet().stream().filter(new NonNullValueFilter()).map(new m0_2(3)).collect(Collectors.joining("&"))).append(appKey).toString();
        String secret = secretKey;
        String sign;
        // HMAC-SHA1 over the joined parameters, keyed with the secret key
        try {
            Charset charset = StandardCharsets.UTF_8;
            byte[] keyBytes = secret.getBytes(charset);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKeySpec);
            // Flag 2 is Base64.NO_WRAP, so the signature is one line with no trailing newline. Any
            // failure in key setup or signing is logged and leaves the sign empty.
            sign = Base64.encodeToString(mac.doFinal(signContent.getBytes(charset)), 2);
        } catch (Exception e) {
            AccountLogger.log(e, new StringBuilder("hmacSHA1Encrypt Exception "), "AcIntercept.AcHeader");
            sign = "";
        }
        requestBuilder.a("X-Sign", sb12.append(sign).toString());
        // BCP 47 tag with a hyphen, for example en-US.
        requestBuilder.a("X-LanguageTag", "" + Locale.getDefault().toLanguageTag());
        StringBuilder sb14 = new StringBuilder("");
        language = overseas ? "" : "";
        // From OS version code 24 on, a language string is read from the platform resource
        // language_values_exam, falling back to the default language if the lookup throws. Below
        // 24, the default language is used directly.
        if (AcDeviceInfoUtil.getOsVersionCode() >= 24) {
            try {
                int identifier = this.context.getResources().getIdentifier("language_values_exam", "string", "oplus");
                if (-1 != identifier) {
                    language = this.context.getResources().getString(identifier);
                }
            } catch (Exception e) {
                FloatProperty.log("AcDeviceInfoUtil", "getResource Error:" + e.getMessage());
                language = AcDeviceInfoUtil.getDefaultLanguage();
            }
        } else {
            language = AcDeviceInfoUtil.getDefaultLanguage();
        }
        requestBuilder.a("Accept-Language", sb14.append(language).toString());
        // The built copy, not the incoming request, is passed on, and whatever the chain returns
        // becomes this method's result.
        return realInterceptorChain.a(requestBuilder.build());
    }
}
