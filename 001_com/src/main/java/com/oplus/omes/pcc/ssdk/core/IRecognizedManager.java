package com.oplus.omes.pcc.ssdk.core;

import com.oplus.omes.pcc.ssdk.constant.TokenierSelectEnum;
import com.oplus.omes.pcc.ssdk.core.plugin.IRecognizePlugin;
import com.oplus.omes.pcc.ssdk.entity.MatchedText;

import java.util.List;
import java.util.logging.Level;

/**
 * 识别器的管理类
 */
public interface IRecognizedManager {

    /**
     * 加载识别插件
     *
     * @param recognizePlugin 识别插件
     * @param sequenceNumber  序号
     * @return 成功标志位
     */
    boolean loadRecognizePlugin(IRecognizePlugin recognizePlugin, Integer sequenceNumber);

    /**
     * 移除识别插件
     *
     * @param recognizePlugin 识别插件
     * @return 成功标志位
     */
    boolean removePlugin(IRecognizePlugin recognizePlugin);

    /**
     * 根据配置数据重新加载识别器。
     */
    void reload(byte[] configData, String region);

    /**
     * 识别文本中敏感字段
     *
     * @param text 待识别文本
     * @return 敏感字段列表
     */
    List<MatchedText> recognize(String text);

    /**
     * 识别文本中敏感字段
     *
     * @param text       待识别文本
     * @param byWordType 使用哪个分词方式
     * @return 敏感字段列表
     */
    List<MatchedText> recognize(String text, TokenierSelectEnum byWordType);

    /**
     * 释放识别器
     */
    void release();

    /**
     * Sets the log level used by the manager. The config-loading and log-switch methods around it
     * decide whether anything is actually written.
     */
    void setLog(Level level);

    /**
     * 配置日志开关
     */
    void configLogSwitch(boolean isOpen);
}
