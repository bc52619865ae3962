/*
 * Mutable record of one match: its text, start and end ints, a separately stored length, an int
 * level and a type string. addOffset shifts start and end together without touching length or
 * text, and equals and hashCode cover all six fields.
 */
package com.oplus.omes.pcc.ssdk.entity;

import java.util.Objects;

public class MatchedText {
    private String text;
    private int start;
    /**
     * Set on its own and never computed from start and end; nothing here keeps it equal to end
     * minus start.
     */
    private int length;
    private int end;
    private int senLevel;
    private String senType;

    /**
     * Start 3 and end 8 with offset 10 become 13 and 18, while length keeps whatever it held; a
     * negative offset shifts left with no bound check, and since both fields feed hashCode,
     * shifting an instance held in a HashSet strands it.
     */
    public void addOffset(int offset) {
        this.start += offset;
        this.end += offset;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MatchedText that = (MatchedText) o;
        // Same text and positions with a different senLevel or senType still compare unequal, so a
        // set keeps both.
        return start == that.start
                && length == that.length
                && end == that.end
                && senLevel == that.senLevel
                && Objects.equals(text, that.text)
                && Objects.equals(senType, that.senType);
    }

    public int getEnd() {
        return end;
    }

    public int getLength() {
        return length;
    }

    public int getSenLevel() {
        return senLevel;
    }

    public String getSenType() {
        return senType;
    }

    public int getStart() {
        return start;
    }

    public String getText() {
        return text;
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, start, length, end, senLevel, senType);
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setSenLevel(int senLevel) {
        this.senLevel = senLevel;
    }

    public void setSenType(String senType) {
        this.senType = senType;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // The senType field is printed under the label desenType.
        return "MatchedText{"
                + "text='"
                + text
                + '\''
                + ", start="
                + start
                + ", length="
                + length
                + ", end="
                + end
                + ", senLevel="
                + senLevel
                + ", desenType='"
                + senType
                + '\''
                + '}';
    }
}
