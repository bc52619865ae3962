/*
 * Turns text messages from a shared WebSocket into audio for one TTS session, handing PCM chunks
 * and a final end marker to a session callback. The constructor registers a listener that parses
 * each JSON message, drops audio for other sessions, and sends streamed audio through an Opus, PCM
 * or WAV path. A message that carries an audio URL is instead downloaded in one request and fed
 * through the matching whole-buffer method. The shared state is the session id, the current sample
 * rate and its Opus decoder, the WAV header byte count, and the running flag that each emit loop
 * checks.
 */
package com.heytap.voiceassistant.sdk.tts.closure.cloud;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.heytap.voiceassistant.sdk.tts.HeytapTtsEngine;
import com.heytap.voiceassistant.sdk.tts.SpeechException;
import com.heytap.voiceassistant.sdk.tts.closure.listener.MessageListener;
import com.heytap.voiceassistant.sdk.tts.closure.session.TtsSession;
import com.heytap.voiceassistant.sdk.tts.closure.task.TtsTask;
import com.heytap.voiceassistant.sdk.tts.monitor.Logger;
import com.heytap.voiceassistant.sdk.tts.net.WebSocketWrapper;
import com.score.rahasak.utils.OpusDecoder;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.ByteString;

import org.json.JSONObject;

public class CloudTtsEngine {

    /**
     * Set up at the rate in sampleRate and set up again whenever a message reports a different
     * nonzero rate, so every later frame decodes at the new rate.
     */
    public final OpusDecoder opusDecoder;
    /**
     * Only AUDIO messages whose ttsSessionId equals this value are played; all others are dropped
     * in onTextMessage.
     */
    public volatile String sessionId = "";

    public volatile TtsCallback callback;

    /**
     * Starts at 16000 and is overwritten by the server's sampleRate field, which also resizes the
     * session's buffer.
     */
    public int sampleRate = 16000;

    /**
     * Each emit loop and each final end marker checks this flag, so clearing it stops output even
     * partway through a packet.
     */
    public volatile boolean running = true;

    /**
     * Counts the WAV header bytes skipped so far in the current stream, up to 44, and goes back to
     * 0 after the final packet.
     */
    public volatile int headerBytesRead = 0;

    /**
     * The callback is later cast to TtsTask.TtsSessionCallback for every error and audio call, so
     * it must be of that type.
     */
    public CloudTtsEngine(String sessionId, TtsCallback callback) {
        this.sessionId = sessionId;
        this.callback = callback;
        opusDecoder = new OpusDecoder();
        opusDecoder.init(sampleRate);

        // The wrapper is a single shared instance, so every engine's listener sees every message;
        // that is why onTextMessage filters on the session id.
        WebSocketWrapper.getInstance().registerMessageListener(messageListener);
        running = true;
    }


    /**
     * Binary frames are only logged; all playable audio comes in as Base64 inside JSON text
     * frames.
     */
    public MessageListener messageListener = new MessageListener() {
        @Override
        public void onBinaryMessage(ByteString bytes) {
            Logger.debug("TtsCloudEngine", String.format("onMessage ByteString : %s", bytes));
        }

        // Any JSON or field error thrown here, such as a missing bizType, audio or status, is
        // caught below and reported as error 26000.
        @Override
        public void onTextMessage(String text) {
            if (Logger.getLogLevel() <= Log.DEBUG) {
                Logger.print("TtsCloudEngine", String.format("onMessage String : %s", text));
            }
            if (callback != null) {
                try {
                    JSONObject textObj = new JSONObject(text);
                    // These three result codes are reported as errors and nothing is decoded; any
                    // other code goes on to the bizType check.
                    if (3040 == textObj.optInt("resultCode")) {
                        ((TtsTask.TtsSessionCallback) callback).onError(3040, "token 3040 invalid");
                    } else if (4041 == textObj.optInt("resultCode")) {
                        ((TtsTask.TtsSessionCallback) callback).onError(4041, "token 4041 invalid");
                    } else if (4042 == textObj.optInt("resultCode")) {
                        ((TtsTask.TtsSessionCallback) callback).onError(4042, "token 4042invalid");
                    } else {
                        // Messages with any other bizType are ignored without an error.
                        if ("AUDIO".equals(textObj.getString("bizType"))) {
                            JSONObject data = textObj.getJSONObject("data");
                            String sSessionId = data.optString("ttsSessionId");
                            // Checked before any state changes, so a stray packet from another
                            // session cannot change the sample rate or the lifecycle events.
                            if (!TextUtils.equals(CloudTtsEngine.this.sessionId, sSessionId)) {
                                return;
                            }

                            // A missing audioFormat counts as opus.
                            String format = data.optString("audioFormat", "opus");
                            // A message with both audioType and audioUrl gives a link to a whole
                            // file rather than inline audio, so it skips the streaming path
                            // entirely.
                            if (data.has("audioType") && data.has("audioUrl")) {
                                downloadAndPlay(format, data.getString("audioUrl"));
                                return;
                            }

                            String audio = data.getString("audio");
                            String status = data.getString("status");//0最后一包
                            String timeStamp = data.optString("timeStamp");//时间戳
                            int newSampleRate = data.optInt("sampleRate");//采样率
                            // A rate of 0 means the field was absent (optInt default), so the
                            // current rate is kept.
                            if (newSampleRate != sampleRate && newSampleRate != 0) {
                                sampleRate = newSampleRate;
                                opusDecoder.init(sampleRate);

                                TtsSession ttsSession = ((TtsTask.TtsSessionCallback) callback).getTtsSession();
                                if (ttsSession != null) {
                                    try {
                                        // The buffer length is twice the rate in kHz, e.g. 16000
                                        // gives 32 and 24000 gives 48.
                                        int bufLen = (int) (sampleRate * 16.0 / 8000.0); //底层buffer的length与采样率正相关

                                        ttsSession.setSampleRateAndBufLength(sampleRate, bufLen);
                                    } catch (Exception e) {
                                        Logger.error("TtsSession", "error sample rate! rate = " + sampleRate);
                                    }
                                }
                            }

                            // A ttsNo of 1 marks the first streamed packet; a missing ttsNo reads
                            // as -1 and fires nothing.
                            if (data.optInt("ttsNo", -1) == 1 && HeytapTtsEngine.getTtsLifeCycleListener() != null) {
                                HeytapTtsEngine.getTtsLifeCycleListener().onFirstAudioFrame(sessionId, System.currentTimeMillis(), "stream");
                            }

                            boolean isFinished = "0".equals(status);

                            // The last-frame event fires before this packet's audio is decoded and
                            // passed on.
                            if (isFinished && HeytapTtsEngine.getTtsLifeCycleListener() != null) {
                                HeytapTtsEngine.getTtsLifeCycleListener().onLastAudioFrame(sessionId, System.currentTimeMillis());
                            }
                            // For mp3 and unknown formats no audio is emitted and no end marker is
                            // sent, even on the last packet.
                            switch (format) {
                                case "opus":
                                    decodeOpusStream(audio, isFinished, timeStamp);
                                    break;
                                case "pcm":
                                    decodePcmStream(audio, isFinished);
                                    break;
                                case "wav":
                                    decodeWavStream(audio, isFinished);
                                    break;
                                case "mp3":
                                    // mp3暂不播放
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                } catch (Exception e) {
                    // The cast inside the handler assumes callback is still a TtsSessionCallback.
                    Logger.error("TtsCloudEngine", "decode audio error: ", e);
                    ((TtsTask.TtsSessionCallback) callback).onError(26000, "decode audio error: " + e.getMessage());
                }
            }
        }
    };

    /**
     * Runs under the engine's lock, so it cannot interleave with decodeOpusStream or with a
     * per-frame decode in decodeOpusFrames.
     */
    public void decodeWavStream(String encoded, boolean isFinished) {
        synchronized (this) {
            if (running) {
                byte[] outData = Base64.decode(encoded, Base64.DEFAULT);
                if (outData != null) {
                    int totalSize = outData.length;
                    if (Logger.getLogLevel() <= Log.DEBUG) {
                        Logger.debug("TtsCloudEngine", "wav stream data totalSize: " + totalSize);
                    }
                    // Once 44 header bytes have been skipped, the whole packet is audio and goes
                    // out in 1920-byte slices; for example, a 5000-byte packet gives 1920, 1920
                    // and 1160.
                    if (headerBytesRead == 44) {
                        //从0开始解码，直接走
                        int decodedBytes = 0;
                        while (running) {
                            int sub = totalSize - decodedBytes;
                            if (sub <= 0) {
                                break;
                            }
                            int readLen = Math.min(sub, 1920);
                            byte[] outPuts = new byte[readLen];
                            System.arraycopy(outData, decodedBytes, outPuts, 0, readLen);
                            decodedBytes += readLen;
                            ((TtsTask.TtsSessionCallback) callback).onAudioData(outPuts, 0, false);
                        }

                    } else if (headerBytesRead + totalSize >= 44) {
                        // 本次跳过wav头解码
                        int decodedBytes = 44 - headerBytesRead;
                        // Worked example: after a first 30-byte packet the count is 30; a 100-byte
                        // packet then skips 14 bytes and emits 86 bytes.
                        headerBytesRead = 44;
                        while (running) {
                            int sub = totalSize - decodedBytes;
                            if (sub <= 0) {
                                break;
                            }
                            int readLen = Math.min(sub, 1920);
                            byte[] outPuts = new byte[readLen];
                            System.arraycopy(outData, decodedBytes, outPuts, 0, readLen);
                            decodedBytes += readLen;
                            ((TtsTask.TtsSessionCallback) callback).onAudioData(outPuts, 0, false);
                        }
                    } else {
                        // 本次累加头长度后不足44，继续累加
                        headerBytesRead = headerBytesRead + totalSize;
                    }

                }
                // The end marker is sent even when the packet itself was still inside the header.
                if (isFinished) {
                    ((TtsTask.TtsSessionCallback) this.callback).onAudioData(null, 0, true);
                    headerBytesRead = 0;
                }
            }
        }
    }


    /**
     * Streamed PCM has no header, so every decoded byte is passed on in slices of at most 1920
     * bytes.
     */
    public void decodePcmStream(String encoded, boolean isFinished) {
        if (running) {
            try {
                byte[] outData = Base64.decode(encoded, Base64.DEFAULT);
                if (outData != null) {
                    int totalSize = outData.length;
                    int decodedBytes = 0;
                    while (running) {
                        int sub = totalSize - decodedBytes;
                        if (sub <= 0) {
                            break;
                        }
                        int readLen = Math.min(sub, 1920);

                        byte[] outPuts = new byte[readLen];
                        System.arraycopy(outData, decodedBytes, outPuts, 0, readLen);
                        decodedBytes += readLen;
                        ((TtsTask.TtsSessionCallback) callback).onAudioData(outPuts, 0, false);
                    }
                }
            } catch (Throwable e) {
                Logger.error("TtsCloudEngine", "decodePcmAudio error: ", e);
            }

            // Sent even if decoding threw, so the session still gets its end marker on the last
            // packet.
            if (isFinished) {
                ((TtsTask.TtsSessionCallback) this.callback).onAudioData(null, 0, true);
            }
        }
    }

    /**
     * Each packet is a run of frames, each led by a two-byte big-endian length; every frame is
     * decoded and its PCM passed on with the packet's timeStamp when that is present.
     */
    public void decodeOpusStream(String encoded, boolean isFinished, String timeStamp) {
        synchronized (this) {
            if (running) {
                try {
                    byte[] outData = Base64.decode(encoded, Base64.DEFAULT);
                    if (outData == null) {
                    } else {
                        byte[] opusLenByte = new byte[2];
                        int totalSize = outData.length;
                        byte[] outPcmData = new byte[1920];
                        int decodedBytes = 0;
                        // The loop needs more than two bytes left, so a tail of two or fewer bytes
                        // is never read as a length.
                        while (totalSize - decodedBytes > 2) {
                            System.arraycopy(outData, decodedBytes, opusLenByte, 0, 2);
                            decodedBytes += 2;
                            // Example: length bytes 0x01 0x2C give 256 + 44 = 300 frame bytes.
                            int opusFrameSize = ((opusLenByte[0] & 0xFF)) << 8 | (opusLenByte[1] & 0xFF);

                            byte[] opusFrameData = new byte[opusFrameSize];
                            int sub = totalSize - decodedBytes;
                            // A frame longer than the bytes left ends the packet with error 25002;
                            // frames already passed on stay delivered.
                            if (sub < opusFrameSize) {
                                throw new SpeechException(25002,
                                        "inSize: " + sub + ", inDataSize: " + opusFrameSize);
                            }

                            System.arraycopy(outData, decodedBytes, opusFrameData, 0, opusFrameSize);
                            decodedBytes += opusFrameSize;

                            // The decoder's return value is doubled to get the number of PCM bytes
                            // copied out, e.g. 320 gives 640 bytes.
                            int frameLen = opusDecoder.decode(opusFrameData, outPcmData);

                            byte[] newPcm = new byte[frameLen * 2];
                            System.arraycopy(outPcmData, 0, newPcm, 0, newPcm.length);
                            // The timeStamp overload is used only when the message carried a
                            // non-empty timeStamp.
                            if (!TextUtils.isEmpty(timeStamp)) {
                                ((TtsTask.TtsSessionCallback) callback).onAudioData(newPcm, 0, false, timeStamp);
                            } else {
                                ((TtsTask.TtsSessionCallback) callback).onAudioData(newPcm, 0, false);
                            }
                        }
                    }
                } catch (SpeechException e) {
                    Logger.error("TtsCloudEngine", "decode opus stream error: ", e);
                    ((TtsTask.TtsSessionCallback) callback).onError(e.getErrorCode(), e.getMessage() + "");
                } catch (Throwable e) {
                    Logger.error("TtsCloudEngine", "decode opus stream error: ", e);
                    ((TtsTask.TtsSessionCallback) callback).onError(26000, "decode opus stream error: " + e.getMessage());
                }

                // Reached after success and after a caught error alike, so a failed last packet
                // still closes the stream.
                if (isFinished) {
                    ((TtsTask.TtsSessionCallback) this.callback).onAudioData(null, 0, true);
                }
            }
        }
    }

    /**
     * The request is made on the calling thread, so the WebSocket message that triggered it waits
     * until the whole file is downloaded and emitted.
     */
    public void downloadAndPlay(String audioFormat, String audioUrl) {
        Logger.debug("TtsCloudEngine", String.format("downloadAudioFileAndPlay audioFormat : %s ,audioUrl : %s", audioFormat, audioUrl));
        if (running) {
            boolean isOK = false;
            byte[] audioData = null;

            try {
                OkHttpClient okHttpClient = WebSocketWrapper.getInstance().getOkHttpClient();

                Request.Builder builder = new Request.Builder();
                Request request = builder.url(audioUrl).method("GET", null).build();
                // A non-2xx status is turned into an IOException, so both network and HTTP
                // failures end in error 26001 and no playback.
                Response response = okHttpClient.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("download failed, code: " + response.code());
                }
                if (response.body() != null) {
                    audioData = response.body().bytes();
                }
                isOK = true;
            } catch (Throwable t) {
                Logger.error("TtsCloudEngine", "downloadAudioFileAndPlay", t);
                if (running) {
                    ((TtsTask.TtsSessionCallback) callback).onError(26001, "downloadAudioFileAndPlay error: " + t.getMessage());
                }
            }

            // A cached file fires both first- and last-frame events at once, tagged "cache",
            // before any audio is emitted.
            if (isOK) {
                try {
                    long lastAudioEndTimeStamp = System.currentTimeMillis();
                    if (HeytapTtsEngine.getTtsLifeCycleListener() != null) {
                        HeytapTtsEngine.getTtsLifeCycleListener().onFirstAudioFrame(sessionId, lastAudioEndTimeStamp, "cache");
                        HeytapTtsEngine.getTtsLifeCycleListener().onLastAudioFrame(sessionId, lastAudioEndTimeStamp);
                    }

                    // Formats other than opus, pcm and wav emit no audio but still get the end
                    // marker below.
                    switch (audioFormat) {
                        case "opus":
                            decodeOpusFrames(audioData);
                            break;
                        case "pcm":
                            emitPcmChunks(audioData);
                            break;
                        case "wav":
                            emitWavChunks(audioData);
                            break;
                        default:
                            break;
                    }
                } catch (SpeechException e) {
                    // A decode failure returns early, so no end marker follows the 26002 error.
                    Logger.error("TtsCloudEngine", "downloadAudioFileAndPlay", e);
                    if (running) {
                        ((TtsTask.TtsSessionCallback) callback).onError(26002, "" + e.getMessage());
                    }
                    return;
                } catch (Throwable t) {
                    Logger.error("TtsCloudEngine", "downloadAudioFileAndPlay", t);
                    if (running) {
                        ((TtsTask.TtsSessionCallback) callback).onError(26002, "downloadAudioFileAndPlay error: " + t.getMessage());
                    }
                    return;
                }
            }

            // Reached only when download and emission both succeeded and the session is still
            // running.
            if (isOK) {
                if (running) {
                    ((TtsTask.TtsSessionCallback) this.callback).onAudioData(null, 0, true);
                }
            }
        }

    }

    /**
     * A downloaded WAV is complete, so its 44-byte header is skipped in one go rather than tracked
     * through headerBytesRead.
     */
    public final void emitWavChunks(byte[] bytes) {
        int totalSize = bytes.length;
        // 跳过44字节的wav头
        int decodedBytes = 44;
        while (running) {
            int sub = totalSize - decodedBytes;
            if (sub <= 0) {
                break;
            }
            int readLen = Math.min(sub, 1920);

            byte[] outPuts = new byte[readLen];
            System.arraycopy(bytes, decodedBytes, outPuts, 0, readLen);
            decodedBytes += readLen;
            ((TtsTask.TtsSessionCallback) callback).onAudioData(outPuts, 0, false);
        }
    }

    /**
     * Same framing as decodeOpusStream, but the lock is taken per frame so other work can run
     * between frames of a long file.
     */
    public final void decodeOpusFrames(byte[] bytes) throws SpeechException {
        byte[] opusLenByte = new byte[2];
        int totalSize = bytes.length;
        byte[] outPcmData = new byte[1920];
        int decodedBytes = 0;
        while (totalSize - decodedBytes > 2) {
            System.arraycopy(bytes, decodedBytes, opusLenByte, 0, 2);
            decodedBytes += 2;
            int opusFrameSize = ((opusLenByte[0] & 0xFF)) << 8 | (opusLenByte[1] & 0xFF);

            byte[] opusFrameData = new byte[opusFrameSize];
            int sub = totalSize - decodedBytes;
            if (sub < opusFrameSize) {
                throw new SpeechException(25002,
                        "inSize: " + sub + ", inDataSize: " + opusFrameSize);
            }

            System.arraycopy(bytes, decodedBytes, opusFrameData, 0, opusFrameSize);
            decodedBytes += opusFrameSize;

            //解码成数组
            synchronized (this) {
                // Checked again for each frame, so clearing running stops output between frames
                // while the framing loop still walks the rest of the buffer.
                if (running) {
                    int len = this.opusDecoder.decode(opusFrameData, outPcmData);
                    byte[] newPcm = new byte[len * 2];
                    System.arraycopy(outPcmData, 0, newPcm, 0, newPcm.length);
                    ((TtsTask.TtsSessionCallback) callback).onAudioData(newPcm, 0, false);
                }
            }
        }
    }

    /**
     * Same 1920-byte slicing as decodePcmStream, but the caller sends the end marker and handles
     * errors.
     */
    public final void emitPcmChunks(byte[] audioData) {
        int totalSize = audioData.length;
        int decodedBytes = 0;
        while (running) {
            int sub = totalSize - decodedBytes;
            if (sub <= 0) {
                break;
            }
            int readLen = Math.min(sub, 1920);

            byte[] outPuts = new byte[readLen];
            System.arraycopy(audioData, decodedBytes, outPuts, 0, readLen);
            decodedBytes += readLen;
            ((TtsTask.TtsSessionCallback) callback).onAudioData(outPuts, 0, false);
        }
    }

    /**
     * Has no members; the engine only ever uses the callback cast to TtsTask.TtsSessionCallback.
     */
    public interface TtsCallback {
    }

}
