/*
 * Classifies single characters for segmentation: each constant's matches tests one char, and
 * several combine others, such as ALPHANUMERIC from NUMBER and LETTER. The classes overlap, so ','
 * ';' and ':' match both SPECIAL_SYMBOL and PUNCTUATION_SYMBOL. Only LETTER, NUMBER, ALPHANUMERIC
 * and CN return a type name. The other constants' getTypeName throws NullPointerException, so
 * callers may ask it only of those four.
 */
package com.oplus.omes.pcc.ssdk.constant;

public enum SegmentEnum
{
    SPECIAL_SYMBOL
    {
        @Override
        public String getTypeName()
        {
            throw new NullPointerException();
        }

        @Override
        public boolean matches(char value)
        {
            // Covers the ASCII punctuation blocks around digits and letters, for example '#', '@',
            // '_' and '~', plus tab and a few full-width marks.
            return ('!' <= value && value <= '/') || (':' <= value && value <= '@')
                || ('[' <= value && value <= '`') || ('{' <= value && value <= '~')
                || value == '\t' || value == '）' || value == '（'
                || value == '、' || value == '《' || value == '》'
                || value == '×';
        }
    },

    PUNCTUATION_SYMBOL
    {
        @Override
        public String getTypeName()
        {
            throw new NullPointerException();
        }

        @Override
        public boolean matches(char value)
        {
            // Besides the ASCII and full-width comma, semicolon and colon and the full stop,
            // carriage return, newline and space also count as separators.
            return value == ',' || value == ';' || value == ':'
                || value == '，' || value == '；' || value == '：'
                || value == '。' || value == '\r' || value == '\n' || value == ' ';
        }
    },

    LETTER
    {
        @Override
        public String getTypeName()
        {
            return "LETTER";
        }

        @Override
        public boolean matches(char value)
        {
            return ('A' <= value && value <= 'Z') || ('a' <= value && value <= 'z');
        }
    },

    NUMBER
    {
        @Override
        public String getTypeName()
        {
            return "NUMBER";
        }

        @Override
        public boolean matches(char value)
        {
            return '0' <= value && value <= '9';
        }
    },

    CN_NUMBER
    {
        @Override
        public String getTypeName()
        {
            throw new NullPointerException();
        }

        @Override
        public boolean matches(char value)
        {
            // Digits or CN characters, so '5' and '中' match while full-width punctuation does not.
            return SegmentEnum.CN.matches(value) || SegmentEnum.NUMBER.matches(value);
        }
    },

    ALPHANUMERIC
    {
        @Override
        public String getTypeName()
        {
            return "ALPHANUMERIC";
        }

        @Override
        public boolean matches(char value)
        {
            return SegmentEnum.NUMBER.matches(value) || SegmentEnum.LETTER.matches(value);
        }
    },

    ASCII
    {
        @Override
        public String getTypeName()
        {
            throw new NullPointerException();
        }

        @Override
        public boolean matches(char value)
        {
            // Any char up to 127, including control characters such as newline.
            return (value <= 127);
        }
    },

    CONNECTOR
    {
        @Override
        public String getTypeName()
        {
            throw new NullPointerException();
        }

        @Override
        public boolean matches(char value)
        {
            // ASCII that is neither digit nor letter: '-' and space match, 'a' and '7' do not.
            return ASCII.matches(value) && !SegmentEnum.NUMBER.matches(value) && !SegmentEnum.LETTER.matches(value);
        }
    },

    CN
    {
        @Override
        public String getTypeName()
        {
            return "CN";
        }

        @Override
        public boolean matches(char value)
        {
            return ('\u4E00' <= value && value <= '\u9FA5');
        }
    },

    CN_ALPHANUMERIC
    {
        @Override
        public String getTypeName()
        {
            throw new NullPointerException();
        }

        @Override
        public boolean matches(char value)
        {
            return SegmentEnum.LETTER.matches(value)
                || SegmentEnum.NUMBER.matches(value)
                || SegmentEnum.CN.matches(value);
        }
    },

    IGNORE
    {
        @Override
        public String getTypeName()
        {
            throw new NullPointerException();
        }

        @Override
        public boolean matches(char value)
        {
            // Matches no character at all.
            return false;
        }
    };

    public abstract String getTypeName();

    public abstract boolean matches(char value);

}
