/*
 * Consumer used while filling a RecognizerManager's rule map. It registers one fixed segment under
 * a key derived from each visited map entry, writing into the map its owner holds.
 */
package com.oplus.omes.pcc.ssdk.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * For each map entry, builds a rule key from the template and appends the recognizer to that key's
 * list in owner.ruleMapByType.
 */
public final class RecognizerRegistrar implements Consumer {
    public final RecognizerManager owner;

    public final String keyTemplate;

    public final RecognizedSegment recognizer;

    public RecognizerRegistrar(final RecognizerManager owner, final String template, final RecognizedSegment recognizedSegment) {
        this.owner = owner;
        keyTemplate = template;
        recognizer = recognizedSegment;
    }

    @Override
    public final void accept(final Object element) {
        Map.Entry entry = (Map.Entry) element;
        CharSequence key = (CharSequence) entry.getKey();
        // 将模板中的"ALL"替换为具体的键
        String ruleKey = keyTemplate.replace("ALL", key);
        if (owner.ruleMapByType.containsKey(ruleKey)) {
            ((List) owner.ruleMapByType.get(ruleKey)).add(recognizer);
        } else {
            ArrayList list = new ArrayList<>();
            list.add(recognizer);
            owner.ruleMapByType.put(ruleKey, list);
        }
    }
}
