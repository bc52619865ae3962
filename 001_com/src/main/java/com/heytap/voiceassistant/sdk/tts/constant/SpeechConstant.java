/*
 * Collects the string keys, fixed values and numeric codes that the TTS SDK's parameter maps,
 * requests, events and settings share, so code that writes an entry and code that reads it refer
 * to one definition. The class is final and holds only static constants, so it keeps no state and
 * needs no call order. Many keys sit next to the values they accept, as with the result type, mix
 * priority, engine type and log level groups.
 */
package com.heytap.voiceassistant.sdk.tts.constant;

/**
 * tts 常量
 */
public final class SpeechConstant {

    //开启调用来源
    public static final String KEY_START_SOURCE = "startSource";
    //TTS type
    public static final String KEY_TTS_TYPE = "";
    //事件 SessionId
    public static final String KEY_EVENT_SID = "";
    //合成音频数据
    public static final String KEY_EVENT_AUDIO_DATA = "audio_data";
    /**
     * Integer event codes rather than string keys; session info is 10101 and audio data 10102, so
     * the two events are told apart by number.
     */
    public static final int EVENT_TTS_SESSION_INFO = 10101;
    public static final int EVENT_TTS_AUDIO_DATA = 10102;
    //插件版本号
    public static final String CALLER_VER_CODE = "caller.ver.code";
    //插件版本名称
    public static final String CALLER_VER_NAME = "caller.ver.name";
    //集成方包名
    public static final String CALLER_PACKAGE_NAME = "caller.package.name";
    //合成音频保存目录
    public static final String KEY_GEN_DIR_PATH = "gen_dir_path";
    //是否播放音频
    public static final String KEY_IS_PLAY_SOUND = "is_play_sound";
    //TTS 播放标志
    public static final String TTS_PLAY_MARK = "mark";
    //SSML文本
    public static final String KEY_SSML_TEXT = "";
    /**
     * Flag values are kept as text; String.equals is case-sensitive, so "True" would not match
     * TRUE_STR.
     */
    public static final String TRUE_STR = "true";
    public static final String FALSE_STR = "false";

    // 其他 tts 规范约定
    public static final String KEY_SOURCE = "source";
    public static final String KEY_VOLUME = "volume";
    public static final String KEY_SPEED = "speed";
    public static final String KEY_PITCH = "pitch";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_USER_TOKEN = "userToken";
    public static final String KEY_SAMPLE_RATE_TO_REMOTE = "sampleRate";
    public static final String KEY_EFFECT = "effect";  // 音效
    /**
     * The sample rate is held as the text "16000", so code needing a number must parse it first,
     * e.g. Integer.parseInt gives 16000.
     */
    public static final String DEFAULT_SAMPLE_RATE =  "16000";  // 采样率
    public static final String DEFAULT_VOLUME = "normal";  // 音量
    public static final String DEFAULT_SPEED = "normal";   // 语速

    // 小布
    public static final String XIAO_BU_YOUNG = "";  // 默认小布少女音
    public static final String XIAO_BU_LADY = "";  //默认小布大姐音
    public static final String XIAO_BU_YOUNG_KOUYU = "";  //默认小布口语少女音

    //类型
    public static final String TTS_TYPE_USER_TIMBRE = "USER_TIMBRE";  // 定制TTS音色

    // 灵珠ttsParams的keys
    public static final String KEY_TTS_LANGUAGE = "ttsLanguage";
    public static final String KEY_TTS_PROVIDER = "ttsProviderId";
    public static final String KEY_RECORD_ID = "recordId";
    public static final String KEY_ORIGINAL_RECORD_ID = "originalRecordId";
    public static final String KEY_CONTEXT_ID = "contextId";
    public static final String KEY_SESSION_ID = "sessionId";
    /**
     * The key is "timeStamp" with a capital S; map lookups are case-sensitive, so "timestamp"
     * would miss this entry.
     */
    public static final String KEY_TTS_TIMESTAMP = "timeStamp";
    public static final String KEY_APP_VERSION = "appVersion";
    public static final String KEY_CHANNEL_ID = "channelId";
    public static final String USER_ID = "userId";
    public static final String KEY_TTS_SPOKEN = "spoken";
    public static final String KEY_STREAM_RESUME_PLAY_CONTROL = "streamResumePlayControl";   // 打断后续播
    public static final String KEY_CLICK_PLAY = "clickPlay";   // 是否触摸触发的播报
    /**
     * Unlike the camelCase keys above it this one is snake_case, so both spelling styles occur in
     * the same parameter group and must be copied exactly.
     */
    public static final String KEY_SESSION_TIMEOUT = "session_timeout";  // 会话超时

    // TTS请求接口参数中出现
    public static final String KEY_TTS_REQUEST_HEADER = "header";  // TTS请求头
    /**
     * Same text "source" as KEY_SOURCE, so in one map both constants address the same entry and a
     * put through either overwrites the other.
     */
    public static final String KEY_TTS_REQUEST_BIZ_SOURCE = "source";  // TTS请求业务来源
    public static final String KEY_TTS_REQUEST_CLIENT_CONTEXT = "clientContext";  // TTS请求客户端上下文

    /**
     * Held as the string "2", not an int, so it compares with other strings and not with numeric
     * codes.
     */
    public static final String TTS_SOURCE_HEYTAP = "2";

    // TTS参数--地区的key：
    public static final String HTTP_DNS_REGION = "httpDnsRegion";

    //WebSocket 握手 header 必填字段, 鉴权
    public static final String KEY_ALGORITHM_HMAC_SHA_256_KEY = "algorithm_hmac_sha_256_key";
    /**
     * Handshake field names; the wire name of KEY_APP_KEY is just "key", separate from the longer
     * HMAC key name above.
     */
    public static final String KEY_APPID = "appid";
    public static final String KEY_APP_KEY = "key";
    public static final String KEY_AUTH_ID = "auth_id";
    public static final String KEY_DUID = "duid";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_MAC = "mac";
    public static final String KEY_IMSI = "imsi";

    // 账号平台deviceId
    public static final String KEY_ACCOUNT_DEVICE_ID = "heytapAccountDeviceId";
    // TTS分包时，unit块的serial  整型递增
    public static final String TTS_SPLIT_PARAGRAPH_SEQ = "tts_paragraph_seq";
    public static final String TTS_SPLIT_PARAGRAPH_TEXT = "tts_paragraph_text";

    //Emotion tag返回
    public static final String KEY_TTS_EMOTION_TAG = "emotion";

    // 流式TTS的版本
    public static final String KEY_STREAM_TYPE = "stream_type";
    // 打断后mix-wait所在阶段对应的状标记
    public static final String TTS_PLAY_MARK_TIP = "";
    // TTS请求开始时，重试次数计数标记
    public static final String TTS_START_RETRY_TIMES = "tts_start_retry_times";
    // TTS 请求重试次数
    public static final String STREAM_TTS_START_RETRY_TIMES = "tts_stream_start_retry_times";
    // 结果类型
    public static final String KEY_RESULT_TYPE = "result_type";
    /**
     * Values for KEY_RESULT_TYPE.
     */
    public static final String RESULT_TYPE_JSON = "json";
    public static final String RESULT_TYPE_XML = "xml";
    public static final String KEY_TTS_SESSION_ID = "";
    /**
     * Distinct from KEY_TTS_LANGUAGE ("ttsLanguage"); the two texts address different map entries.
     */
    public static final String KEY_MINORITY_LANGUAGE = "language";
    // TTS合成 WebSocket 地址
    public static final String KEY_STREAM_WEB_SOCKET_URL = "stream_web_socket_url";
    /**
     * Counterpart of KEY_STREAM_WEB_SOCKET_URL; the two keys differ only by the stream_ prefix.
     */
    public static final String KEY_WEB_SOCKET_URL = "web_socket_url";
    /**
     * 合成音频是否输出pcm流
     */
    public static final String KEY_IS_TTS_OUTPUT_AUDIO_DATA = "is_tts_output_audio_data";
    public static final int OUT_FRAME_SIZE = 1920;
    /**
     * Format names are lowercase, so "opus", "pcm" and "wav" must match exactly under
     * String.equals.
     */
    public static final String AUDIO_FORMAT_OPUS = "opus";  // 音频格式：opus
    public static final String AUDIO_FORMAT_PCM = "pcm";  // 音频格式：pcm
    public static final String AUDIO_FORMAT_WAV = "wav";  // 音频格式：wav
    /**
     * 音频焦点的持续模式
     */
    public static final String KEY_FOCUS_DURATION_HINT = "focus_duration_hint";
    /**
     * 混合拼播优先级：（混合拼播模式，优先本地、优先云端）
     */
    public static final String KEY_MIX_PRIOR = "mix_prior";
    /**
     * Values for KEY_MIX_PRIOR; they share the texts "cloud" and "local" with ENGINE_TYPE_CLOUD
     * and ENGINE_TYPE_LOCAL, so an equals check cannot tell which constant produced a value.
     */
    public static final String MIX_PRIOR_CLOUD = "cloud";
    public static final String MIX_PRIOR_LOCAL = "local";
    /**
     * TTS ws等待超时时间
     */
    public static final String KEY_MIX_WAIT_TIMEOUT = "mix_wait_timeout";
    /**
     * 合成开始指令：是否请求焦点
     */
    public static final String KEY_IS_REQUEST_AUDIO_FOCUS = "is_request_audio_focus";
    /**
     * 合成开始指令：获取焦点失败时，是否停止合成
     */
    public static final String KEY_STOP_WHEN_REQUEST_FOCUS_FAILED = "stop_when_request_focus_failed";
    public static final String KEY_IS_AUDIO_FOCUS_LOSS_STOP = "is_audio_focus_loss_stop";
    /**
     * 灵珠tts分包算法版本号
     */
    public static final String STREAM_ALGORITHM_VERSION = "splitVersion";
    /**
     * 灵珠tts分包算法正则，数值为对应版本中的数组下标
     */
    public static final String STREAM_ALGORITHM_SPLIT_REGEX = "splitRegex";
    /**
     * 灵珠tts分包算法，匹配次数
     */
    public static final String STREAM_ALGORITHM_SPLIT_NUMBER = "splitCount";
    /**
     * 灵珠tts分包算法，首包正则，数值为对应版本中的数组下标
     */
    public static final String STREAM_ALGORITHM_FIRST_SPLIT_REGEX = "firstSplitRegex";
    /**
     * 灵珠tts分包算法，首包匹配次数
     */
    public static final String STREAM_ALGORITHM_FIRST_SPLIT_NUMBER = "firstSplitCount";
    public static final String KEY_IS_SENSITIVE_LOG_ENABLE = "is_sensitive_log_enable";
    //播放超时时间
    public static final String KEY_TTS_PLAY_TIMEOUT = "tts_play_timeout";
    //语音角色名称
    public static final String KEY_ROLE_NAME = "role_name";

    /**
     * 引擎类型
     */
    public static final String ENGINE_TYPE_NONE = "none";
    public static final String ENGINE_TYPE_CLOUD = "cloud";
    public static final String ENGINE_TYPE_LOCAL = "local";


    /**
     * 端侧 tts 语言
     */
    public static final String TTS_LOCAL_LANGUAGE_AUTO = "auto";  //中文 + 英文
    public static final String TTS_LOCAL_LANGUAGE_CHINESE = "chinese"; //中文
    public static final String TTS_LOCAL_LANGUAGE_ENGLISH = "english"; //英文

    /**
     * (全局) 引擎模式
     */
    public static final String KEY_ENGINE_TYPE = "engine_type";


    /**
     * 提供服务 TTS 供应商
     */
    public static final int TTS_PROVIDER_XUN_FEI = 1;
    /**
     * Provider ids run 1 to 4, with TTS_PROVIDER_OTHER as 4; they are ints, while KEY_TTS_PROVIDER
     * is a string key.
     */
    public static final int TTS_PROVIDER_BEI_YAN_SUO = 2;
    public static final int TTS_PROVIDER_SI_BI_CHI = 3;
    public static final int TTS_PROVIDER_OTHER = 4;


    /**
     * 音频保存路径
     */
    public static final String KEY_AUDIO_LOG_PATH = "audio_log_path";
    public static final String KEY_AUDIO_SOURCE = "audio_source";
    public static final String KEY_INPUT_AUDIO_PATH = "input_audio_path";

    /**
     * 云侧合成音频格式
     */
    public static final String TTS_AUDIO_FORMAT = "tts_format";
    public static final String AUDIO_FORMAT_MP3 = "";

    /**
     * 是否记录合成音频
     */
    public static final String KEY_IS_LOG_AUDIO = "is_log_audio";

    /**
     * 日志等级
     */
    // 日志等级：（None 8）
    public static final String KEY_LOG_LVL = "";
    /**
     * Levels rise from ALL at 1 through ASSERT at 7, and NONE is 8, above every other level; the
     * order of declarations here does not follow the numbers.
     */
    public static final int LOG_LEVEL_NONE = 8;
    // 日志等级：（ALL 1）
    public static final int LOG_LEVEL_ALL = 1;
    // 日志等级：（VERBOSE 2）
    public static final int LOG_LEVEL_VERBOSE = 2;
    // 日志等级：（DEBUG 3）
    public static final int LOG_LEVEL_DEBUG = 3;
    // 日志等级：（INFO 4）
    public static final int LOG_LEVEL_INFO = 4;
    // 日志等级：（WARN 5）
    public static final int LOG_LEVEL_WARN = 5;
    // 日志等级：（ERROR 6）
    public static final int LOG_LEVEL_ERROR = 6;
    // 日志等级：（ASSERT 7）
    public static final int LOG_LEVEL_ASSERT = 7;
    /**
     * A plain count of 15, separate from DEF_AUDIO_LOG_MAX_COUNT (10), which is the default for
     * KEY_AUDIO_LOG_MAX_COUNT.
     */
    public static final int LOG_MAX_COUNT = 15;


    /**
     * 音频日志记录上限
     */
    public static final String KEY_AUDIO_LOG_MAX_COUNT = "audio_log_max_count";
    public static final int DEF_AUDIO_LOG_MAX_COUNT = 10;

    /**
     * ';' has no special meaning in a regex, so String.split(SEMICOLON) splits on it directly
     * without escaping.
     */
    public static final String SEMICOLON = ";";

    // stream key
    public static final String KEY_BIZ_SOURCE = "biz_source";
    /**
     * Snake_case "sample_rate" differs from KEY_SAMPLE_RATE_TO_REMOTE ("sampleRate"), so the two
     * never address the same map entry.
     */
    public static final String KEY_SAMPLE_RATE = "sample_rate";

    /**
     * 助手音频流类型
     */
    public static final int STREAM_TYPE_ASSISTANT = 11;

    /**
     * API版本号
     */
    public static final String KEY_VERSION_CODE = "version_code";

    /**
     * 端侧tts合成语言
     */
    public static final String KEY_TTS_LOCAL_LANGUAGE = "tts_local_language";

    /**
     * Breeno 新模式
     */
    public static final String BREENO_NEW_MODE = "Breeno.New";


    /**
     * 调用方名称
     */
    public static final String CALLER_NAME = "caller.name";


    /**
     * 云端场景
     */
    public static final String KEY_CLOUD_SCENE = "cloud_scene";

    /**
     * RES_TYPE_ASSETS and RES_TYPE_PATH below are the two values declared for this key.
     */
    public static final String KEY_TTS_MODEL_RES_TYPE = "tts_model_res_type";
    public static final String RES_TYPE_ASSETS = "assets";
    public static final String RES_TYPE_PATH = "path";
    public static final String KEY_WORK_DIR_PATH = "work_dir_path";
    public static final String KEY_TTS_MODEL_RES_DIR_PATH = "tts_model_res_dir_path";

    /**
     * 合成音频缓存时间
     */
    public static final String KEY_TTS_BUFFER_TIME = "tts_buffer_time";

    /**
     * 默认音色
     */
    public static final String DEFAULT_TIMBRE = "";

    /**
     * String forms of 1 and 0, alongside TRUE_STR and FALSE_STR; "1" never equals "true" under
     * String.equals, so a flag must be compared with the matching pair.
     */
    public static final String ONE_STR = "1";
    public static final String ZERO_STR = "0";
}
