/*
 * Holds one segmented word: its text, its start index in the source and a list of word-type
 * strings, filled through a constructor or the setters.
 */
package com.oplus.omes.pcc.ssdk.entity;

import java.util.ArrayList;
import java.util.List;

public class SegmentInfo {
    private List<String> wordTypes;
    private String word;
    private int startIndex;

    public SegmentInfo() {
        this.wordTypes = new ArrayList<>(6);
    }

    /**
     * Keeps the caller's list itself, discarding the list allocated just before. Later changes to
     * that list therefore show here, and a null argument leaves wordTypes null.
     */
    public SegmentInfo(List<String > wordType, String word, int startIndex) {
        this.wordTypes = new ArrayList<>(6);
        this.wordTypes = wordType;
        this.word = word;
        this.startIndex = startIndex;
    }


    /**
     * Wraps the single type in a new list of one entry.
     */
    public SegmentInfo(String wordType, String word, int startIndex) {
        this.wordTypes = new ArrayList<>(6);
        this.word = word;
        this.startIndex = startIndex;
        this.wordTypes.add(wordType);
    }

    public int getStartIndex() {
        return startIndex;
    }

    public String getWord() {
        return word;
    }

    public List<String> getWordTypes() {
        return wordTypes;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setWordTypes(List<String> wordTypes) {
        this.wordTypes = wordTypes;
    }


    @Override
    public String toString() {
        // Labels the output WordInfo and wordType, not with this class's own names.
        return "WordInfo{" +
                "wordType=" + wordTypes +
                ", word='" + word + '\'' +
                ", startIndex=" + startIndex +
                '}';
    }
}
