/*
 * Plain data model for a recognition configuration: description and version strings, a list of
 * named Integer ranges, a list of merged segment key strings and a list of rules. Each Rule
 * carries identifying strings, a sensitive type and Integer level, a regex with a group index and
 * priority, region lists, pre-check types and character lists, and pre- and post-check lists of
 * CheckRule className/args pairs. Every field is a nullable reference set through a setter with no
 * validation, and only Rule defines value equality.
 */
package com.oplus.omes.pcc.ssdk.entity;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DynamicRecognitionConfig {
    private String description;
    /**
     * Getter and setter share this list reference, so edits through either are seen by every
     * holder; null until set.
     */
    private List<LanguageUnicode> languageUnicodes;
    private List<String> mergedSegmentKeys;
    /**
     * Rules stay in the order set; nothing here sorts them by priority or drops duplicates, even
     * though Rule has value equality.
     */
    private List<Rule> rules;
    private String version;

    public String getDescription() {
        return description;
    }

    public List<LanguageUnicode> getLanguageUnicodes() {
        return languageUnicodes;
    }

    public List<String> getMergedSegmentKeys() {
        return mergedSegmentKeys;
    }

    public List<Rule> getRules() {
        return rules;
    }

    public String getVersion() {
        return version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLanguageUnicodes(List<LanguageUnicode> languageUnicodes) {
        this.languageUnicodes = languageUnicodes;
    }

    public void setMergedSegmentKeys(List<String> mergedSegmentKeys) {
        this.mergedSegmentKeys = mergedSegmentKeys;
    }

    public void setRules(List<Rule> rules) {
        this.rules = rules;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Keeps className and args exactly as given and inherits Object's identity-based equals and
     * hashCode, so two instances with the same strings are distinct in sets.
     */
    public static class CheckRule {
        private String className;
        private String args;

        public String getArgs() {
            return args;
        }

        public String getClassName() {
            return className;
        }

        public void setArgs(String args) {
            this.args = args;
        }

        public void setClassName(String className) {
            this.className = className;
        }
    }

    /**
     * A named pair of boxed Integer bounds; either may be null, and nothing checks that start does
     * not exceed end or says whether end is inclusive.
     */
    public static class LanguageUnicode {
        private String name;
        private Integer start;
        private Integer end;

        public Integer getEnd() {
            return end;
        }

        public String getName() {
            return name;
        }

        public Integer getStart() {
            return start;
        }

        public void setEnd(Integer end) {
            this.end = end;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStart(Integer start) {
            this.start = start;
        }
    }

    /**
     * Value object whose equals and hashCode both cover the same fourteen fields, so equal rules
     * always hash alike.
     */
    public static class Rule {
        private String id;
        private String name;
        private String description;
        private String sensitiveType;
        private Integer sensitiveLevel;
        private String regex;
        /**
         * Boxed and nullable; stored as given, with no check against the number of groups in
         * regex.
         */
        private Integer regexGroupIndex;
        private Integer priority;
        private List<String> enRegions;
        /**
         * enRegions and disRegions are compared with List.equals, which is order-sensitive: lists
         * ["a","b"] and ["b","a"] make two otherwise identical Rules unequal.
         */
        private List<String> disRegions;
        private List<String> preCheckTypes;
        /**
         * Compared with Map.equals, so the map class does not matter, but each key's Character
         * list must match element by element and in order.
         */
        private Map<String, List<Character>> preCheckUnicodes;
        /**
         * Because CheckRule lacks value equality, these lists compare equal only when both hold
         * the same CheckRule instances in the same order.
         */
        private List<CheckRule> preCheckRules;
        private List<CheckRule> postCheckRules;

        /**
         * regexGroupIndex takes part in equality and hashing, so two rules that differ only in
         * group index compare unequal and stay distinct in sets and map keys.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // getClass rather than instanceof: a subclass instance never equals a plain Rule,
            // which keeps equals symmetric.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Rule rule = (Rule) o;
            // Objects.equals treats two nulls as equal, so two freshly built Rules with no fields
            // set compare equal.
            return Objects.equals(name, rule.name)
                    && Objects.equals(id, rule.id)
                    && Objects.equals(description, rule.description)
                    && Objects.equals(sensitiveType, rule.sensitiveType)
                    && Objects.equals(sensitiveLevel, rule.sensitiveLevel)
                    && Objects.equals(priority, rule.priority)
                    && Objects.equals(enRegions, rule.enRegions)
                    && Objects.equals(disRegions, rule.disRegions)
                    && Objects.equals(preCheckTypes, rule.preCheckTypes)
                    && Objects.equals(preCheckUnicodes, rule.preCheckUnicodes)
                    && Objects.equals(preCheckRules, rule.preCheckRules)
                    && Objects.equals(regex, rule.regex)
                    && Objects.equals(regexGroupIndex, rule.regexGroupIndex)
                    && Objects.equals(postCheckRules, rule.postCheckRules);
        }

        public String getDescription() {
            return description;
        }

        public List<String> getDisRegions() {
            return disRegions;
        }

        public List<String> getEnRegions() {
            return enRegions;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<CheckRule> getPostCheckRules() {
            return postCheckRules;
        }

        public List<CheckRule> getPreCheckRules() {
            return preCheckRules;
        }

        public List<String> getPreCheckTypes() {
            return preCheckTypes;
        }

        public Map<String, List<Character>> getPreCheckUnicodes() {
            return preCheckUnicodes;
        }

        public Integer getPriority() {
            return priority;
        }

        public String getRegex() {
            return regex;
        }

        public Integer getRegexGroupIndex() {
            return regexGroupIndex;
        }

        public Integer getSensitiveLevel() {
            return sensitiveLevel;
        }

        public String getSensitiveType() {
            return sensitiveType;
        }

        /**
         * Objects.hash over the same fields as equals, with null contributing 0; since every field
         * has a setter, changing a Rule that sits in a HashSet or serves as a HashMap key changes
         * its hash and the entry can no longer be found.
         */
        @Override
        public int hashCode() {
            return Objects.hash(
                    name,
                    id,
                    description,
                    sensitiveType,
                    sensitiveLevel,
                    priority,
                    enRegions,
                    disRegions,
                    preCheckTypes,
                    preCheckUnicodes,
                    preCheckRules,
                    regex,
                    regexGroupIndex,
                    postCheckRules);
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDisRegions(List<String> disRegions) {
            this.disRegions = disRegions;
        }

        public void setEnRegions(List<String> enRegions) {
            this.enRegions = enRegions;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPostCheckRules(List<CheckRule> postCheckRules) {
            this.postCheckRules = postCheckRules;
        }

        public void setPreCheckRules(List<CheckRule> preCheckRules) {
            this.preCheckRules = preCheckRules;
        }

        public void setPreCheckTypes(List<String> preCheckTypes) {
            this.preCheckTypes = preCheckTypes;
        }

        public void setPreCheckUnicodes(Map<String, List<Character>> preCheckUnicodes) {
            this.preCheckUnicodes = preCheckUnicodes;
        }

        public void setPriority(Integer priority) {
            this.priority = priority;
        }

        public void setRegex(String regex) {
            this.regex = regex;
        }

        public void setRegexGroupIndex(Integer regexGroupIndex) {
            this.regexGroupIndex = regexGroupIndex;
        }

        public void setSensitiveLevel(Integer sensitiveLevel) {
            this.sensitiveLevel = sensitiveLevel;
        }

        public void setSensitiveType(String sensitiveType) {
            this.sensitiveType = sensitiveType;
        }
    }
}
