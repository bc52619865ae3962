/*
 * Turns the streaming text-to-speech service's JSON messages into PCM audio for one stream
 * session, and builds the JSON requests that drive that service. The constructor registers an
 * anonymous listener with the shared network client. Each text message is checked for error result
 * codes and, for audio, for a matching session id. Its audio is then Base64-decoded and either
 * Opus-decoded, sliced as raw PCM, or stripped of its WAV header, and handed in frames or blocks
 * of up to 1920 bytes to the StreamSessionCallback held in callback. A message that carries a URL
 * instead of inline audio causes the whole file to be downloaded and replayed through the same
 * callback. The running flag gates every output loop, and Opus decoding and WAV slicing are
 * serialized on the engine's monitor, while the build...Request methods each produce a string of
 * the form {"bizType":X,"data":{...}} for one control verb.
 */
package com.heytap.voiceassistant.sdk.tts.closure.cloud;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.heytap.voiceassistant.sdk.tts.Config;
import com.heytap.voiceassistant.sdk.tts.HeytapTtsEngine;
import com.heytap.voiceassistant.sdk.tts.SpeechException;
import com.heytap.voiceassistant.sdk.tts.closure.network.CloudMessageListener;
import com.heytap.voiceassistant.sdk.tts.closure.network.TtsNetworkClient;
import com.heytap.voiceassistant.sdk.tts.closure.session.TtsStreamSession;
import com.heytap.voiceassistant.sdk.tts.closure.stream.TtsStreamClient.StreamSessionCallback;
import com.heytap.voiceassistant.sdk.tts.monitor.Logger;
import com.score.rahasak.utils.OpusDecoder;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class TtsStreamCloudEngine {
    /**
     * Rate the Opus decoder was last initialised with; it starts at 16000 and is replaced when an
     * audio message reports a different non-zero sampleRate.
     */
    public int sampleRate = 16000;
    /**
     * One decoder per engine, so Opus state carries across all frames of the session; its decode
     * calls in both Opus paths happen only while holding the engine's monitor.
     */
    public final OpusDecoder opusDecoder;
    /**
     * Typed as the empty EngineCallback, but every use casts it to StreamSessionCallback, so any
     * other implementation fails on first use.
     */
    public volatile EngineCallback callback;
    /**
     * AUDIO messages are played only when their data.ttsSessionId equals this value.
     */
    public volatile String sessionId = "";
    /**
     * Checked on entry to each playback helper and before each emitted block or frame; once false,
     * the loops stop and new audio messages produce nothing.
     */
    public volatile boolean running = true;
    /**
     * How many of the 44 WAV header bytes have been skipped in the current stream; 44 means the
     * header is done, and it is reset to 0 after the last chunk.
     */
    public volatile int wavHeaderBytesRead = 0;
    /**
     * sentenceId of the most recent inline audio chunk, kept so a RESTART request can name the
     * last sentence received.
     */
    public volatile String lastSentenceId = "";

    /**
     * Receives every message from the network client; the text overload does all parsing, decoding
     * and dispatch on the thread that delivers the message.
     */
    public CloudMessageListener listener = new CloudMessageListener() {
        // Counts text messages for the batched debug log.
        public AtomicInteger messageCount = new AtomicInteger(0);
        // Holds up to 15 messages between debug flushes; StringBuffer is synchronized, so
        // concurrent deliveries do not interleave inside one append.
        public StringBuffer messageLog = new StringBuffer();

        @Override
        public void onMessage(String textBody) {

            if (Logger.getLogLevel() <= Log.DEBUG) {
                // getAndIncrement returns the old count: calls seeing 0 to 14 append their
                // message, and the call seeing 15 prints the buffer, resets the count and clears
                // the buffer without appending its own text.
                if (messageCount.getAndIncrement() >= 15) {
                    messageCount.set(0);
                    Logger.print("TtsStreamCloudEngine", String.format("onMessage String : %s", messageLog.toString()));
                    messageLog.setLength(0);
                } else {
                    messageLog.append(textBody).append("\n");
                }
            }
            // With no callback the message is neither parsed nor played.
            if (callback != null) {
                try {
                    JSONObject body = new JSONObject(textBody);
                    // Each of the three result codes below aborts the message with an error
                    // carrying the same code; optInt returns 0 when resultCode is absent, so
                    // ordinary audio messages pass through.
                    if (3040 == body.optInt("resultCode")) {
                        ((StreamSessionCallback) callback).onError(3040, "token 3040 invalid");
                        return;
                    }

                    if (4041 == body.optInt("resultCode")) {
                        ((StreamSessionCallback) callback).onError(4041, "token 4041 invalid");
                        return;
                    }

                    if (4042 == body.optInt("resultCode")) {
                        ((StreamSessionCallback) callback).onError(4042, "token 4042invalid");
                        return;
                    }

                    // getString throws when bizType is missing, which lands in the catch below and
                    // is reported as error 26000.
                    if ("AUDIO".equals(body.getString("bizType"))) {
                        JSONObject data = body.getJSONObject("data");
                        // Chunks for another session id are ignored.
                        if (TextUtils.equals(sessionId, data.optString("ttsSessionId"))) {

                            // Format defaults to opus when omitted; the same value also selects
                            // how a downloaded file is replayed.
                            String audioFormat = data.optString("audioFormat", "opus");
                            String string;
                            // URL form: the file is fetched with a blocking HTTP call and replayed
                            // in full before this method returns, so the delivering thread waits
                            // for it.
                            if (data.has("audioType") && data.has("audioUrl")) {
                                //下载音频，本地播放
                                string = data.getString("audioUrl");

                                // Returns right after the download, so no inline fields are read
                                // and the sample rate is left as is.
                                downloadAudioFileAndPlay(TtsStreamCloudEngine.this, audioFormat, string);
                                return;
                            }

                            // Inline form: audio is Base64 text, and status "0" marks the final
                            // chunk of the stream.
                            string = data.getString("audio");
                            String status = data.getString("status");

                            // Stored before decoding, so it is updated even when decoding below
                            // fails.
                            lastSentenceId = data.getString("sentenceId");
                            int paraSeq = data.optInt("paraSeq", -1);
                            String sentence = data.optString("sentence");
                            // optInt gives 0 when sampleRate is absent, and 0 is treated as no
                            // change below.
                            int sampleRate = data.optInt("sampleRate");
                            String mark = data.optString("mark", "");
                            // On a rate change the decoder is re-initialised and the session's
                            // timing values follow. bytesPerMs assumes two bytes per sample: 16000
                            // gives 32, 24000 gives 48.
                            if (sampleRate != TtsStreamCloudEngine.this.sampleRate && sampleRate != 0) {
                                TtsStreamCloudEngine.this.sampleRate = sampleRate;
                                opusDecoder.init(sampleRate);
                                StreamSessionCallback streamSessionCallback = (StreamSessionCallback) callback;
                                TtsStreamSession ttsStreamSession = streamSessionCallback.outer.session;
                                // When outer.session is null only the decoder and this engine's
                                // rate are updated.
                                if (ttsStreamSession != null) {
                                    try {
                                        ttsStreamSession.sampleRate = sampleRate;
                                        ttsStreamSession.bytesPerMs = (int) (sampleRate * 16.0 / 8000.0);
                                    } catch (Exception e) {
                                        Logger.error("TtsStreamSession", "error sample rate! rate = " + sampleRate);
                                    }
                                }

                            }
                            // ttsNo 1 marks the first audio chunk; its arrival time is reported to
                            // the lifecycle listener when one is set.
                            int ttsNo = data.optInt("ttsNo", -1);
                            if (ttsNo == 1 && HeytapTtsEngine.getsStreamTtsLifeCycleListener() != null) {
                                HeytapTtsEngine.getsStreamTtsLifeCycleListener().onFirstAudioFrame(sessionId, System.currentTimeMillis(), "stream");
                            }

                            // isLast is true only for status "0"; any other value keeps the stream
                            // open.
                            boolean and = "0".equals(status);
                            // mp3 and unknown formats are accepted but produce neither audio nor
                            // an end-of-stream signal.
                            switch (audioFormat) {
                                case "opus":
                                    decodeOpusStream(TtsStreamCloudEngine.this, string, and, paraSeq, sentence, mark);
                                    break;
                                case "pcm":
                                    decodePcmStream(TtsStreamCloudEngine.this, string, and, paraSeq, sentence, mark);
                                    break;
                                case "wav":
                                    playWavStream(TtsStreamCloudEngine.this, string, and);
                                    break;
                                case "mp3":
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if ("FINAL".equals(body.getString("bizType"))) {
                        // FINAL is not filtered by session id: it reports the time to the
                        // lifecycle listener and marks the attached session finalReceived.
                        Logger.debug("TtsStreamCloudEngine", "onFinal");
                        if (HeytapTtsEngine.getsStreamTtsLifeCycleListener() != null) {
                            HeytapTtsEngine.getsStreamTtsLifeCycleListener().onFinalFrame(sessionId, System.currentTimeMillis());
                        }
                        StreamSessionCallback streamSessionCallback1 = (StreamSessionCallback) callback;
                        TtsStreamSession ttsStreamSession = streamSessionCallback1.outer.session;
                        if (ttsStreamSession != null) {
                            // Only a flag is set here; no end-of-stream audio marker is sent for
                            // FINAL.
                            ttsStreamSession.finalReceived = true;
                        }
                    }
                } catch (Exception e) {
                    // Any failure while parsing or dispatching, including JSON errors and
                    // exceptions that escape the format helpers, becomes error 26000 with the
                    // exception message.
                    Logger.error("TtsStreamCloudEngine", "decode audio error: ", e);
                    ((StreamSessionCallback) callback).onError(26000, "decode audio error: " + e.getMessage());
                }
            }
        }

        // Binary frames are only logged and never decoded or played.
        @Override
        public void onMessage(ByteString bytes) {
            Logger.debug("TtsStreamCloudEngine", String.format("onMessage ByteString : %s", bytes));
        }
    };

    /**
     * Initialises the decoder at the default 16000 Hz and registers the listener, so messages can
     * arrive as soon as construction ends.
     */
    public TtsStreamCloudEngine(String sid, EngineCallback callback) {
        this.sessionId = sid;
        this.callback = callback;
        this.opusDecoder = new OpusDecoder();
        this.opusDecoder.init(sampleRate);
        // Registration comes after the session id, callback and decoder are set, so the listener
        // never sees them unset.
        TtsNetworkClient.getInstance().addListener(listener);
        running = true;
    }

    /**
     * Downloads the whole file at audioUrl with the shared OkHttp client, replays it through the
     * callback like streamed audio, then sends the end-of-stream marker. A download failure is
     * reported as 26001 and a replay failure as 26002, and after either one nothing more is sent.
     */
    public static void downloadAudioFileAndPlay(TtsStreamCloudEngine engine, String audioFormat, String audioUrl) {
        Logger.debug("TtsStreamCloudEngine", String.format("downloadAudioFileAndPlay audioFormat : %s ,audioUrl : %s", audioFormat, audioUrl));
        if (!engine.running) return;
        byte[] csbContent = null;
        boolean loadSuccess = false;
        try {
            TtsNetworkClient networkClient = TtsNetworkClient.getInstance();
            networkClient.ensureClient();
            OkHttpClient client = networkClient.okHttpClient;
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(audioUrl);
            requestBuilder.method("GET", null);
            // execute blocks until the response arrives, on the thread that delivered the message.
            Response response = client.newCall(requestBuilder.build()).execute();
            // isSuccessful is false outside the 200 to 299 range; the response is closed and the
            // failure is thrown as an IOException, handled like any other download error.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("download failed, code: " + response.code());
            }
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                // bytes() reads the whole body into memory and closes it; a null body leaves the
                // content null, which makes the replay step fail and report 26002.
                csbContent = responseBody.bytes();
            }
            loadSuccess = true;
        } catch (Throwable e) {
            Logger.error("TtsStreamCloudEngine", "downloadAudioFileAndPlay", e);
            // Errors raised after the engine stopped are logged but not reported.
            if (engine.running) {
                StreamSessionCallback streamSessionCallback = (StreamSessionCallback) engine.callback;
                streamSessionCallback.onError(26001, "downloadAudioFileAndPlay error: " + e.getMessage());
            }
            loadSuccess = false;
        }

        if (loadSuccess) {
            try {
                long startTime = System.currentTimeMillis();
                // Opus is replayed as length-prefixed frames, PCM as it is, WAV after skipping a
                // 44-byte header; any other format replays nothing but still ends the stream.
                switch (audioFormat) {
                    case "opus":
                        //模拟播放opus数据
                        engine.sendOpusBytes(csbContent);
                        break;
                    case "pcm":
                        //模拟播放pcm数据
                        engine.sendPcmBytes(csbContent);
                        break;
                    case "wav":
                        //模拟播放wav数据
                        engine.sendWavBytes(csbContent);
                        break;

                }
            } catch (SpeechException e) {
                // A SpeechException, such as the truncated-frame error from sendOpusBytes, has its
                // message forwarded under code 26002.
                Logger.error("TtsStreamCloudEngine", "downloadAudioFileAndPlay", e);
                if (!engine.running) return;
                StreamSessionCallback streamSessionCallback = (StreamSessionCallback) engine.callback;
                streamSessionCallback.onError(26002, e.getMessage() + "");
                return;
            } catch (Throwable e) {
                Logger.error("TtsStreamCloudEngine", "downloadAudioFileAndPlay", e);
                if (!engine.running) return;
                StreamSessionCallback streamSessionCallback = (StreamSessionCallback) engine.callback;
                streamSessionCallback.onError(26002, "downloadAudioFileAndPlay error: " + e.getMessage());
                return;
            }
        }
        // The end-of-stream marker is sent only after a complete replay and only while still
        // running.
        if (loadSuccess)
            if (!engine.running) {
                return;
            } else {
                StreamSessionCallback streamSessionCallback = (StreamSessionCallback) engine.callback;
                // A null buffer with the last flag set is the end-of-stream signal used throughout
                // this class.
                streamSessionCallback.onAudioData(null, 0, true);
            }
    }

    /**
     * Decodes a buffer of Opus frames, each preceded by a two-byte big-endian length, and passes
     * each frame's PCM to the callback. It throws SpeechException 25002 when a length points past
     * the buffer's end, by which time earlier frames have already been delivered.
     */
    public final void sendOpusBytes(byte[] opusData) throws SpeechException {
        int totalSize = opusData.length;
        int inSize = 0;
        // Reused for every frame's length prefix.
        byte[] header = new byte[2];
        //opus 解码成功后是PCM字节数据
        byte[] outData = new byte[1920];

        //循环解码opus ,要保证每个opus分包
        while (totalSize - inSize > 2) {
            //根据opus包格式，前两个字节为实际要解码的数据大小
            System.arraycopy(opusData, inSize, header, 0, 2);
            inSize += 2;
            // The loop runs while more than two bytes remain, so a trailing bare prefix or stray
            // byte is ignored. The prefix is unsigned big-endian: bytes 0x01 0x2C give 256 + 44 =
            // 300 payload bytes, up to 65535.
            int inDataSize = (header[0] & 255) << 8 | (header[1] & 255);
            byte[] inData = new byte[inDataSize];
            // Compared after the prefix is consumed, so it is checked against the payload bytes
            // actually left.
            if ((totalSize - inSize) < inDataSize) {
                throw new SpeechException(25002,
                        "inSize: " + (totalSize - inSize) + ", inDataSize: " + inDataSize);
            }
            System.arraycopy(opusData, inSize, inData, 0, inDataSize);
            inSize = inSize + inData.length;
            //解码后的PCM数据都保存在 outData字节数组中，具体长度为有效参数返回
            synchronized (this) {
                // The lock is taken per frame on the same monitor as decodeOpusStream, so their
                // decode calls never overlap. running is rechecked per frame; a stopped engine
                // skips decoding, but the loop still walks the remaining frames.
                if (running) {
                    int outlen = opusDecoder.decode(inData, outData);
                    // The decoder's return value is treated as a count of 16-bit samples and
                    // doubled to get bytes; outData's 1920 bytes hold 960 samples, which is 60 ms
                    // at 16000 Hz.
                    byte[] out = new byte[outlen * 2];
                    System.arraycopy(outData, 0, out, 0, out.length);
                    StreamSessionCallback streamSessionCallback = (StreamSessionCallback) callback;
                    streamSessionCallback.onAudioData(out, 0, false);
                }
            }
        }
    }


    /**
     * Passes raw PCM to the callback in blocks of up to 1920 bytes, so 5000 bytes go out as 1920,
     * 1920 and 1160. Clearing running stops it between blocks and drops the rest.
     */
    public final void sendPcmBytes(byte[] pcmData) {
        int totalSize = pcmData.length;

        int blockSize = 1920;
        if (Logger.getLogLevel() <= Log.DEBUG)
            Logger.debug("TtsStreamCloudEngine", "pcm file totalSize: " + totalSize);
        int offset = 0;

        while (running && totalSize - offset > 0) {
            int size = Math.min(totalSize - offset, blockSize);
            byte[] block = new byte[size];
            System.arraycopy(pcmData, offset, block, 0, size);
            StreamSessionCallback streamSessionCallback = (StreamSessionCallback) callback;
            streamSessionCallback.onAudioData(block, 0, false);
            offset = offset + size;
        }
    }

    /**
     * Same slicing as sendPcmBytes after a fixed 44-byte header is skipped; a buffer of 44 bytes
     * or fewer yields no audio, because the loop condition is false from the start.
     */
    public final void sendWavBytes(byte[] wavData) {
        int totalSize = wavData.length;
        int blockSize = 1920;
        if (Logger.getLogLevel() <= Log.DEBUG)
            Logger.debug("TtsStreamCloudEngine", "wav file totalSize: " + totalSize);
        // skip the 44-byte wav header
        int offset = 44;
        while (running && totalSize - offset > 0) {
            int size = Math.min(totalSize - offset, blockSize);
            byte[] block = new byte[size];
            System.arraycopy(wavData, offset, block, 0, size);
            StreamSessionCallback streamSessionCallback = (StreamSessionCallback) callback;
            streamSessionCallback.onAudioData(block, 0, false);
            offset = offset + size;
        }
    }

    /**
     * START carries the common fields plus the text-splitting settings, timbre, format and rate,
     * with defaults xiaoou_female, opus and 16000 when unset. speed and volume are added only when
     * non-empty.
     */
    public final String buildStartRequest(TtsRequestParams ttsRequestParams) throws JSONException {

        JSONObject commonParams = buildCommonParams(ttsRequestParams);
        commonParams.put("splitVersion", ttsRequestParams.values.get("splitVersion"));
        commonParams.put("splitCount", ttsRequestParams.values.get("splitCount"));
        commonParams.put("timbre", ( ttsRequestParams.values.get("role_name") == null ? "xiaoou_female" : ttsRequestParams.values.get("role_name")));
        commonParams.put("startSource", "Breeno.New");
        commonParams.put("regex", ttsRequestParams.values.get("splitRegex"));
        commonParams.put("firstSplitCount", ttsRequestParams.values.get("firstSplitCount"));
        commonParams.put("audioFormat", (ttsRequestParams.values.get("tts_format") == null ? "opus" : ttsRequestParams.values.get("tts_format")));
        commonParams.put("sampleRate", ttsRequestParams.values.get("sample_rate") == null ? "16000" : ttsRequestParams.values.get("sample_rate"));
        commonParams.put("firstSplitRegex", ttsRequestParams.values.get("firstSplitRegex"));
        commonParams.put("ttsType", ttsRequestParams.values.get("ttsType") == null ? "" : ttsRequestParams.values.get("ttsType"));
        if (!TextUtils.isEmpty(ttsRequestParams.values.get("speed"))) {
            commonParams.put("speed", ttsRequestParams.values.get("speed"));
        }
        if (!TextUtils.isEmpty(ttsRequestParams.values.get("volume"))) {
            commonParams.put("volume", ttsRequestParams.values.get("volume"));
        }
        String jsonStr = commonParams.toString();
        // toString ends with the object's closing brace; cutting it lets the fields become the
        // data object, and the format's trailing }} closes both data and the outer object. For
        // example, {"a":1} becomes {"bizType":"START","data":{"a":1}}.
        jsonStr = jsonStr.trim().substring(0, jsonStr.length() - 1);
        String ttsRequest = String.format("{\"%s\":\"%s\",\"%s\":%s}}",
                "bizType",
                "START",
                "data",
                jsonStr
        );

        if (Log.DEBUG >= Logger.getLogLevel())
            Logger.print("TtsStreamCloudEngine", "send tts request:" + ttsRequest);
        return ttsRequest;
    }

    /**
     * TEXT sends one piece of text to synthesize. It builds its own field set instead of calling
     * buildCommonParams, repeating the common fields and adding text, format, timbre, rate,
     * language and token fields, with empty strings for most missing values.
     */
    public final String buildTextRequest(TtsRequestParams ttsRequestParams, String ssmlTxt) throws JSONException {
        JSONObject commonParams = new JSONObject();

        commonParams.put("imei", Config.getSdkParams().values.get("imei") == null ? "" : Config.getSdkParams().values.get("imei"))
                .put("duid", Config.getSdkParams().values.get("duid") == null ? "" : Config.getSdkParams().values.get("duid"))
                .put("recordId", ttsRequestParams.values.get("recordId") == null ? "" : ttsRequestParams.values.get("recordId"))
                .put("originalRecordId", ttsRequestParams.values.get("originalRecordId") == null ? "" : ttsRequestParams.values.get("originalRecordId"))
                .put("ttsType", ttsRequestParams.values.get("ttsType") == null ? "" : ttsRequestParams.values.get("ttsType"))
                .put("text", ssmlTxt)
                .put("audioFormat", (ttsRequestParams.values.get("tts_format") == null ? "opus" : ttsRequestParams.values.get("tts_format")))
                .put("timbre", (ttsRequestParams.values.get("role_name") == null ? "xiaoou_female" : ttsRequestParams.values.get("role_name")))
                .put("sampleRate", ttsRequestParams.values.get("sample_rate") == null ? "16000" : ttsRequestParams.values.get("sample_rate"))
                .put("appVersion", (String) Config.getSdkParams().values.get("caller.ver.code"))
                .put("channelId", ttsRequestParams.values.get("channelId") == null ? "" : ttsRequestParams.values.get("channelId"))
                .put("contextId", ttsRequestParams.values.get("contextId") == null ? "" : ttsRequestParams.values.get("contextId"))
                .put("sessionId", ttsRequestParams.values.get("sessionId") == null ? "" : ttsRequestParams.values.get("sessionId"))
                .put("ttsSessionId", ttsRequestParams.values.get("sid"))
                .put("ttsLanguage", ttsRequestParams.values.get("ttsLanguage") == null ? "" : ttsRequestParams.values.get("ttsLanguage"))
                .put("userToken", ttsRequestParams.values.get("userToken") == null ? "" : ttsRequestParams.values.get("userToken"))
                .put("heytapAccountDeviceId", ttsRequestParams.values.get("heytapAccountDeviceId") == null ? "" : ttsRequestParams.values.get("heytapAccountDeviceId"));
        // emotion and language are added only when non-empty.
        if (!TextUtils.isEmpty(ttsRequestParams.values.get("emotion"))) {
            commonParams.put("emotion", ttsRequestParams.values.get("emotion"));
        }
        if (!TextUtils.isEmpty(ttsRequestParams.values.get("language"))) {
            commonParams.put("language", ttsRequestParams.values.get("language"));
        }
        String header = ttsRequestParams.values.get("header");
        String clientContext = ttsRequestParams.values.get("clientContext");
        // header and clientContext are parsed into nested objects, so they must be valid JSON
        // text; otherwise JSONException reaches the caller.
        if (!TextUtils.isEmpty(header)) {
            commonParams.put("header", new JSONObject(header));
        }
        if (!TextUtils.isEmpty(clientContext)) {
            commonParams.put("clientContext", new JSONObject(clientContext));
        }

        String jsonStr = commonParams.toString();
        jsonStr = jsonStr.trim().substring(0, jsonStr.length() - 1);
        // After the trailing brace is cut, the ssml field is appended as a quoted string and
        // the object is closed again. The value is escaped with JSONObject.quote.
        jsonStr += String.format(",\"%s\":%s}", "ssml", JSONObject.quote(ttsRequestParams.values.get("ssml_text") == null ? "" : ttsRequestParams.values.get("ssml_text")));
        // The format ends with a single brace because the data object was already closed when ssml
        // was appended.
        String ttsRequest = String.format("{\"%s\":\"%s\",\"%s\":%s}",
                "bizType",
                "TEXT",
                "data",
                jsonStr
        );

        // Masking matches the token's quoted, escaped form as JSONObject writes it; only the
        // logged copy changes, and the returned request keeps the token.
        if (Log.DEBUG >= Logger.getLogLevel()) {
            String userToken = ttsRequestParams.values.get("userToken");
            // the user token is masked before the request goes to the log
            String loggedRequest = TextUtils.isEmpty(userToken)
                    ? ttsRequest : ttsRequest.replace(JSONObject.quote(userToken), "\"***\"");
            Logger.print("TtsStreamCloudEngine", "send tts request:" + loggedRequest);
        }
        return ttsRequest;
    }

    /**
     * Fields shared by the control requests: device ids from the global SDK parameters, plus
     * record, channel, context and session ids from the request. Absent values become empty
     * strings, except appVersion and ttsSessionId, which are passed as found.
     */
    public final JSONObject buildCommonParams(TtsRequestParams ttsRequestParams) throws JSONException {
        String header = ttsRequestParams.values.get("header");
        String clientContext = ttsRequestParams.values.get("clientContext");
        JSONObject commonParams = new JSONObject();
        commonParams.put("imei", Config.getSdkParams().values.get("imei") == null ? "" : Config.getSdkParams().values.get("imei"))
                .put("duid", Config.getSdkParams().values.get("duid") == null ? "" : Config.getSdkParams().values.get("duid"))
                .put("recordId", ttsRequestParams.values.get("recordId") == null ? "" : ttsRequestParams.values.get("recordId"))
                .put("originalRecordId", ttsRequestParams.values.get("originalRecordId") == null ? "" : ttsRequestParams.values.get("originalRecordId"))
                .put("appVersion", (String) Config.getSdkParams().values.get("caller.ver.code"))
                .put("channelId", ttsRequestParams.values.get("channelId") == null ? "" : ttsRequestParams.values.get("channelId"))
                .put("contextId", ttsRequestParams.values.get("contextId") == null ? "" : ttsRequestParams.values.get("contextId"))
                .put("sessionId", ttsRequestParams.values.get("sessionId") == null ? "" : ttsRequestParams.values.get("sessionId"))
                .put("ttsSessionId", ttsRequestParams.values.get("sid"))
                .put("heytapAccountDeviceId", ttsRequestParams.values.get("heytapAccountDeviceId") == null ? "" : ttsRequestParams.values.get("heytapAccountDeviceId"));
        // Parsed as JSON objects so they nest inside data; invalid text throws JSONException to
        // the caller.
        if (!TextUtils.isEmpty(header)) {
            commonParams.put("header", new JSONObject(header));
        }
        if (!TextUtils.isEmpty(clientContext)) {
            commonParams.put("clientContext", new JSONObject(clientContext));
        }
        return commonParams;
    }

    /**
     * PAUSE carries only the common fields.
     */
    public final String buildPauseRequest(TtsRequestParams ttsRequestParams) throws JSONException {
        JSONObject commonParams = buildCommonParams(ttsRequestParams);
        String jsonStr = commonParams.toString();
        jsonStr = jsonStr.trim().substring(0, jsonStr.length() - 1);
        String ttsRequest = String.format("{\"%s\":\"%s\",\"%s\":%s}}",
                "bizType",
                "PAUSE",
                "data",
                jsonStr
        );

        if (Log.DEBUG >= Logger.getLogLevel())
            Logger.print("TtsStreamCloudEngine", "send tts request:" + ttsRequest);
        return ttsRequest;
    }

    /**
     * CANCEL carries only the common fields.
     */
    public final String buildCancelRequest(TtsRequestParams ttsRequestParams) throws JSONException {

        JSONObject commonParams = buildCommonParams(ttsRequestParams);
        String jsonStr = commonParams.toString();
        jsonStr = jsonStr.trim().substring(0, jsonStr.length() - 1);
        String ttsRequest = String.format("{\"%s\":\"%s\",\"%s\":%s}}",
                "bizType",
                "CANCEL",
                "data",
                jsonStr
        );

        if (Log.DEBUG >= Logger.getLogLevel())
            Logger.print("TtsStreamCloudEngine", "send tts request:" + ttsRequest);
        return ttsRequest;
    }

    /**
     * CONTINUE adds the timbre, defaulting to xiaoou_female, to the common fields.
     */
    public final String buildContinueRequest(TtsRequestParams ttsRequestParams) throws JSONException {
        JSONObject commonParams = buildCommonParams(ttsRequestParams);
        commonParams.put("timbre", ( ttsRequestParams.values.get("role_name") == null ? "xiaoou_female" : ttsRequestParams.values.get("role_name")));
        String jsonStr = commonParams.toString();
        jsonStr = jsonStr.trim().substring(0, jsonStr.length() - 1);
        String ttsRequest = String.format("{\"%s\":\"%s\",\"%s\":%s}}",
                "bizType",
                "CONTINUE",
                "data",
                jsonStr
        );

        if (Log.DEBUG >= Logger.getLogLevel())
            Logger.print("TtsStreamCloudEngine", "send tts request:" + ttsRequest);
        return ttsRequest;
    }

    /**
     * RESTART adds the text and the caller-supplied last sentence id; the engine's own
     * lastSentenceId field holds the latest id seen in inline audio.
     */
    public final String buildRestartRequest(TtsRequestParams ttsRequestParams, String ssmlTxt, String lastSentenceId) throws JSONException {
        JSONObject commonParams = buildCommonParams(ttsRequestParams);
        commonParams.put("lastSentenceId", lastSentenceId);
        commonParams.put("text", ssmlTxt);
        String jsonStr = commonParams.toString();
        jsonStr = jsonStr.trim().substring(0, jsonStr.length() - 1);
        String ttsRequest = String.format("{\"%s\":\"%s\",\"%s\":%s}}",
                "bizType",
                "RESTART",
                "data",
                jsonStr
        );

        if (Log.DEBUG >= Logger.getLogLevel())
            Logger.print("TtsStreamCloudEngine", "send tts request:" + ttsRequest);
        return ttsRequest;
    }

    /**
     * FINAL carries only the common fields.
     */
    public final String buildFinalRequest(TtsRequestParams ttsRequestParams) throws JSONException {
        JSONObject commonParams = buildCommonParams(ttsRequestParams);
        String jsonStr = commonParams.toString();
        jsonStr = jsonStr.trim().substring(0, jsonStr.length() - 1);
        String ttsRequest = String.format("{\"%s\":\"%s\",\"%s\":%s}}",
                "bizType",
                "FINAL",
                "data",
                jsonStr
        );

        if (Log.DEBUG >= Logger.getLogLevel())
            Logger.print("TtsStreamCloudEngine", "send tts request:" + ttsRequest);
        return ttsRequest;
    }

    /**
     * Base64-decodes one inline PCM chunk and passes it to the callback in blocks of up to 1920
     * bytes, each tagged with the paragraph sequence, the mark and, when non-empty, the paragraph
     * text. Errors are only logged, not reported through onError.
     */
    public static void decodePcmStream(TtsStreamCloudEngine engine, String base64Audio, boolean isLast, int paragraphSequence, String paragraphText, String mark) {
        if (!engine.running) return;
        try {
            byte[] audioData = Base64.decode(base64Audio, Base64.DEFAULT);
            // One Bundle is built per chunk, and the same instance is handed with every block of
            // that chunk.
            Bundle extraInfo = new Bundle();
            extraInfo.putInt("tts_paragraph_seq", paragraphSequence);
            extraInfo.putString("mark", mark);
            if (!TextUtils.isEmpty(paragraphText)) {
                extraInfo.putString("tts_paragraph_text", paragraphText);
            }
            if (audioData != null) {
                int totalSize = audioData.length;
                int blockSize = 1920;
                if (Logger.getLogLevel() <= Log.DEBUG)
                    Logger.debug("TtsStreamCloudEngine", "pcm stream data totalSize: " + totalSize);
                int offset = 0;

                // running is rechecked per block, so stopping mid-chunk drops the remaining
                // blocks.
                while (engine.running && totalSize - offset > 0) {
                    int size = Math.min(totalSize - offset, blockSize);
                    byte[] block = new byte[size];
                    System.arraycopy(audioData, offset, block, 0, size);
                    offset = offset + size;
                    StreamSessionCallback streamSessionCallback = (StreamSessionCallback) engine.callback;

                    streamSessionCallback.onAudioData(block, 0, false, extraInfo);
                }
            }
        } catch (Throwable th) {
            Logger.error("TtsStreamCloudEngine", "decodePcmAudio error: ", th);
        }
        // Sent even when decoding failed, so the stream still ends; it is skipped only when the
        // engine was already stopped on entry.
        if (isLast) {
            StreamSessionCallback streamSessionCallback2 = (StreamSessionCallback) engine.callback;
            streamSessionCallback2.onAudioData(null, 0, true);
        }
    }

    /**
     * Decodes one inline Opus chunk of length-prefixed frames, framed as in sendOpusBytes, and
     * passes each frame's PCM with paragraph metadata to the callback. The whole chunk is
     * processed under the engine's monitor, so chunks from concurrent deliveries are decoded one
     * at a time.
     */
    public static void decodeOpusStream(TtsStreamCloudEngine engine, String base64Audio, boolean isLast, int paragraphSequence, String paragraphText, String mark) {
        synchronized (engine) {
            // running is checked only here, not per frame, so a chunk that has started is decoded
            // to its end unless a frame fails.
            if (!engine.running) return;
            try {
                byte[] audioData = Base64.decode(base64Audio, Base64.DEFAULT);
                if (audioData != null) {
                    int totalSize = audioData.length;
                    int inSize = 0;
                    byte[] header = new byte[2];
                    //opus 解码成功后是PCM字节数据
                    byte[] outData = new byte[1920];
                    Bundle extraInfo = new Bundle();
                    extraInfo.putInt("tts_paragraph_seq", paragraphSequence);
                    extraInfo.putString("mark", mark);
                    if (!TextUtils.isEmpty(paragraphText)) {
                        extraInfo.putString("tts_paragraph_text", paragraphText);
                    }
                    //循环解码opus ,要保证每个opus分包
                    while (totalSize - inSize > 2) {
                        //根据opus包格式，前两个字节为实际要解码的数据大小
                        System.arraycopy(audioData, inSize, header, 0, 2);
                        inSize += 2;
                        // Unsigned big-endian length: 0x00 0x50 gives 80 payload bytes.
                        int inDataSize = (header[0] & 255) << 8 | (header[1] & 255);
                        byte[] inData = new byte[inDataSize];
                        // A length past the remaining bytes ends the chunk with SpeechException
                        // 25002, which is reported below with that code; earlier frames have
                        // already been delivered.
                        if ((totalSize - inSize) < inDataSize) {
                            throw new SpeechException(25002,
                                    "inSize: " + (totalSize - inSize) + ", inDataSize: " + inDataSize);
                        }
                        System.arraycopy(audioData, inSize, inData, 0, inDataSize);
                        inSize = inSize + inData.length;
                        //解码后的PCM数据都保存在 outData字节数组中，具体长度为有效参数返回
                        int outlen = engine.opusDecoder.decode(inData, outData);
                        // A fresh array per frame is needed because outData is overwritten by the
                        // next decode.
                        byte[] out = new byte[outlen * 2];
                        System.arraycopy(outData, 0, out, 0, out.length);

                        StreamSessionCallback streamSessionCallback = (StreamSessionCallback) engine.callback;

                        streamSessionCallback.onAudioData(out, 0, false, extraInfo);
                    }
                }
            } catch (SpeechException e) {
                // Framing errors keep their own code; any other failure becomes 26000.
                Logger.error("TtsStreamCloudEngine", "decode opus stream error: ", e);
                ((StreamSessionCallback) engine.callback).onError(e.getErrorCode(), "" + e.getMessage());
            } catch (Throwable th) {
                Logger.error("TtsStreamCloudEngine", "decode opus stream error: ", th);
                ((StreamSessionCallback) engine.callback).onError(26000, "decode opus stream error: " + th.getMessage());
            }
            // Sent after an error too, while still holding the lock, so the stream ends right
            // after this chunk's frames.
            if (isLast) {
                StreamSessionCallback streamSessionCallback2 = (StreamSessionCallback) engine.callback;

                streamSessionCallback2.onAudioData(null, 0, true);
            }
        }
    }

    /**
     * Plays inline WAV chunks, skipping the 44-byte header across chunk boundaries by means of
     * wavHeaderBytesRead, and sends the rest in blocks of up to 1920 bytes. Base64 errors are not
     * caught here and reach onMessage's handler.
     */
    public static void playWavStream(TtsStreamCloudEngine engine, String base64Audio, boolean isLast) {
        synchronized (engine) {
            if (!engine.running) return;
            byte[] audioData = Base64.decode(base64Audio, Base64.DEFAULT);
            if (audioData != null) {
                int totalSize = audioData.length;
                int blockSize = 1920;
                if (Logger.getLogLevel() <= Log.DEBUG)
                    Logger.debug("TtsStreamCloudEngine", "wav stream data totalSize: " + totalSize);
                // Header already skipped: the whole chunk is audio.
                if (engine.wavHeaderBytesRead == 44) {
                    int offset = 0;
                    while (engine.running && totalSize - offset > 0) {
                        int size = Math.min(totalSize - offset, blockSize);
                        byte[] block = new byte[size];
                        System.arraycopy(audioData, offset, block, 0, size);
                        offset = offset + size;
                        StreamSessionCallback streamSessionCallback = (StreamSessionCallback) engine.callback;

                        streamSessionCallback.onAudioData(block, 0, false);
                    }
                } else if ((totalSize + engine.wavHeaderBytesRead) >= 44) {
                    int offset = 44 - engine.wavHeaderBytesRead;
                    engine.wavHeaderBytesRead = 44;
                    while (engine.running && totalSize - offset > 0) {
                        int size = Math.min(totalSize - offset, blockSize);
                        byte[] block = new byte[size];
                        System.arraycopy(audioData, offset, block, 0, size);
                        offset = offset + size;
                        StreamSessionCallback streamSessionCallback = (StreamSessionCallback) engine.callback;

                        streamSessionCallback.onAudioData(block, 0, false);
                    }
                } else {
                    // The chunk lies wholly within the header, so it is counted and dropped; a
                    // first chunk of 30 bytes leaves the count at 30.
                    engine.wavHeaderBytesRead = engine.wavHeaderBytesRead + totalSize;
                }
            }
            if (isLast) {
                StreamSessionCallback streamSessionCallback2 = (StreamSessionCallback) engine.callback;

                streamSessionCallback2.onAudioData(null, 0, true);
                // Reset after the last chunk so the next stream's header is skipped again.
                engine.wavHeaderBytesRead = 0;
            }
        }
    }

    /**
     * Empty marker type; the engine casts the stored callback to StreamSessionCallback at every
     * use, so the object passed in must be one.
     */
    public interface EngineCallback {

    }
}
