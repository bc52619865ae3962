package app.proto;

import v3.a_2;
import v3.b_2;
import v3.c_2;
import v3.e_2;
import v3.g_2;

public final class Message2 extends e_2 {

    public Item[] items;

    public Message2() {
        reset();
    }

    /**
     * One repeated entry of field 1. Each tag is the field number shifted left 3, OR the wire
     * type: 8 is field 1 as a varint, 18 is field 2 length-delimited, and 504 is field 63 as a
     * varint.
     */
    public static final class Item extends e_2 {
        public int type;
        public String name;
        public String label;
        public int level;
        public String path;
        public String url;
        public String host;
        public int mode;
        public int flags;
        public String note;
        public String alias;
        public int count;
        public boolean visible;
        public int scale;
        public String extra;
        public int width;
        public int height;
        public int depth;
        public String tag;
        public String description;
        public int version;
        public int weight;
        public int order;
        public String hint;
        public String key;
        public boolean enabled;

        public Item() {
            reset();
        }

        /**
         * volatile is needed for the double-checked lock below, so other threads never see a
         * partly built array.
         */
        private static volatile Item[] EMPTY;

        public static Item[] emptyArray() {
            if (EMPTY == null) {
                synchronized (c_2.c) {
                    if (EMPTY == null) {
                        EMPTY = new Item[0];
                    }
                }
            }
            return EMPTY;
        }

        /**
         * Must skip exactly the same fields as j(); any mismatch makes the precomputed size
         * disagree with the bytes written.
         */
        @Override
        protected int b() {
            int computedSize = super.b();
            computedSize += b_2.f(1, type);
            computedSize += b_2.n(2, name);
            computedSize += b_2.n(3, label);
            computedSize += b_2.f(4, level);
            computedSize += b_2.n(5, path);
            computedSize += b_2.n(6, url);
            computedSize += b_2.n(7, host);
            computedSize += b_2.f(8, mode);
            // Fields tested here are left out at their default value. Fields without a test, such
            // as 13, are always written, even when false or empty.
            if (flags != 0) {
                computedSize += b_2.f(9, flags);
            }
            computedSize += b_2.n(10, note);
            computedSize += b_2.n(11, alias);
            computedSize += b_2.f(12, count);
            computedSize += b_2.b(13, visible);
            computedSize += b_2.f(14, scale);
            computedSize += b_2.n(15, extra);
            if (width != 0) {
                computedSize += b_2.f(16, width);
            }
            if (height != 0) {
                computedSize += b_2.f(17, height);
            }
            if (depth != 0) {
                computedSize += b_2.f(18, depth);
            }
            // The String fields must be non-null; reset() starts them as "", and only that value
            // is skipped.
            if (!tag.equals("")) {
                computedSize += b_2.n(19, tag);
            }
            if (!description.equals("")) {
                computedSize += b_2.n(20, description);
            }
            if (version != 0) {
                computedSize += b_2.f(21, version);
            }
            if (weight != 0) {
                computedSize += b_2.f(22, weight);
            }
            // order defaults to -1, not 0, so 0 is written and only -1 is omitted.
            if (order != -1) {
                computedSize += b_2.f(23, order);
            }
            if (!hint.equals("")) {
                computedSize += b_2.n(24, hint);
            }
            computedSize += b_2.n(25, key);
            if (enabled) {
                computedSize += b_2.b(63, enabled);
            }
            return computedSize;
        }

        @Override
        public void j(b_2 output) throws b_2.a_2 {
            output.B(1, type);
            output.N(2, name);
            output.N(3, label);
            output.B(4, level);
            output.N(5, path);
            output.N(6, url);
            output.N(7, host);
            output.B(8, mode);
            if (flags != 0) {
                output.B(9, flags);
            }
            output.N(10, note);
            output.N(11, alias);
            output.B(12, count);
            output.x(13, visible);
            output.B(14, scale);
            output.N(15, extra);
            if (width != 0) {
                output.B(16, width);
            }
            if (height != 0) {
                output.B(17, height);
            }
            if (depth != 0) {
                output.B(18, depth);
            }
            if (!tag.equals("")) {
                output.N(19, tag);
            }
            if (!description.equals("")) {
                output.N(20, description);
            }
            if (version != 0) {
                output.B(21, version);
            }
            if (weight != 0) {
                output.B(22, weight);
            }
            if (order != -1) {
                output.B(23, order);
            }
            if (!hint.equals("")) {
                output.N(24, hint);
            }
            output.N(25, key);
            if (enabled) {
                output.x(63, enabled);
            }
            super.j(output);
        }

        public Item reset() {
            type = 0;
            name = "";
            label = "";
            level = 0;
            path = "";
            url = "";
            host = "";
            // mode and scale default to 1, matching the lowest value the parser accepts for them.
            mode = 1;
            flags = 0;
            note = "";
            alias = "";
            count = 0;
            visible = false;
            scale = 1;
            extra = "";
            width = 0;
            height = 0;
            depth = 0;
            tag = "";
            description = "";
            version = 0;
            weight = 0;
            order = -1;
            hint = "";
            key = "";
            enabled = false;
            a = -1;
            return this;
        }

        /**
         * Reads until tag 0 (end of input) or until an unknown field cannot be skipped.
         */
        @Override
        public Item e(a_2 input) {
            while (true) {
                int tag = input.s();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.type = input.i();
                        break;
                    case 18:
                        this.name = input.r();
                        break;
                    case 26:
                        this.label = input.r();
                        break;
                    case 32:
                        this.level = input.i();
                        break;
                    case 42:
                        this.path = input.r();
                        break;
                    case 50:
                        this.url = input.r();
                        break;
                    case 58:
                        this.host = input.r();
                        break;
                    // Values outside 1 to 5 are dropped, and mode keeps its previous value.
                    case 64: {
                        int value = input.i();
                        switch (value) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                this.mode = value;
                                break;
                        }
                        break;
                    }
                    case 72:
                        this.flags = input.i();
                        break;
                    case 82:
                        this.note = input.r();
                        break;
                    case 90:
                        this.alias = input.r();
                        break;
                    case 96:
                        this.count = input.i();
                        break;
                    case 104:
                        this.visible = input.g();
                        break;
                    // scale accepts only 1 to 3; other values are ignored the same way.
                    case 112: {
                        int value = input.i();
                        switch (value) {
                            case 1:
                            case 2:
                            case 3:
                                this.scale = value;
                                break;
                        }
                        break;
                    }
                    case 122:
                        this.extra = input.r();
                        break;
                    case 128:
                        this.width = input.i();
                        break;
                    case 136:
                        this.height = input.i();
                        break;
                    case 144:
                        this.depth = input.i();
                        break;
                    case 154:
                        this.tag = input.r();
                        break;
                    case 162:
                        this.description = input.r();
                        break;
                    case 168:
                        this.version = input.i();
                        break;
                    case 176:
                        this.weight = input.i();
                        break;
                    case 184:
                        this.order = input.i();
                        break;
                    case 194:
                        this.hint = input.r();
                        break;
                    case 202:
                        this.key = input.r();
                        break;
                    // 504 = 63 << 3 with wire type 0.
                    case 504:
                        this.enabled = input.g();
                        break;
                    default: {
                        if (!g_2.e(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected int b() {
        int computedSize = super.b();
        // Null elements are skipped here and in j(), so the size and the written output stay
        // equal.
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                Item element = items[i];
                if (element != null) {
                    computedSize += b_2.j(1, element);
                }
            }
        }
        return computedSize;
    }

    @Override
    public void j(b_2 output) throws b_2.a_2 {
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                Item element = items[i];
                if (element != null) {
                    output.F(1, element);
                }
            }
        }
        super.j(output);
    }

    /**
     * The shared empty array is safe to hand out because a zero-length array cannot change.
     */
    public Message2 reset() {
        items = Item.emptyArray();
        a = -1;
        return this;
    }

    @Override
    public Message2 e(a_2 input) {
        while (true) {
            int tag = input.s();
            if (tag == 0) {
                break;
            }
            switch (tag) {
                case 10: {
                    // Counts how many consecutive field-1 entries follow, so the array grows once
                    // per run instead of once per entry.
                    final int arrayLength = g_2.a(input, 10);
                    // New entries are appended after any already read, so repeated runs
                    // accumulate.
                    int i = items == null ? 0 : items.length;
                    Item[] newArray = new Item[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(items, 0, newArray, 0, i);
                    }
                    // Each entry except the last is followed by reading its next tag, which the
                    // count already showed to be 10. The last entry's following tag is left for
                    // the outer loop.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new Item();
                        input.k(newArray[i]);
                        input.s();
                    }
                    newArray[i] = new Item();
                    input.k(newArray[i]);
                    items = newArray;
                    break;
                }
                default: {
                    if (!g_2.e(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
        return this;
    }
}
