/*
 * Adds recognize to the plugin lifecycle, turning input text into a list of MatchedText results.
 */
package com.oplus.omes.pcc.ssdk.core.plugin;

import com.oplus.omes.pcc.ssdk.entity.MatchedText;

import java.util.List;

public interface IRecognizePlugin extends IPlugin {
    List<MatchedText> recognize(String text);
}
