/*
 * A rule with two stages: preCheck screens the raw input text and postCheck judges one found
 * match, each returning whether it passes.
 */
package com.oplus.omes.pcc.ssdk.core.checker;

import com.oplus.omes.pcc.ssdk.entity.MatchedText;

public interface IChecker {
    boolean postCheck(MatchedText text);

    boolean preCheck(String text);
}
