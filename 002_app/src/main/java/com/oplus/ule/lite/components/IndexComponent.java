package com.oplus.ule.lite.components;

/**
 * index层
 */
public class IndexComponent extends StyledComponent2 {
    private int index;

    /**
     * 构造函数
     *
     * @param id     组件的id
     * @param type   组件的type属性
     * @param isLast 是否是最后一个组件的一部分
     */
    public IndexComponent(int id, String type, boolean isLast) {
        super(id, type, isLast);
    }

    /**
     * 应用属性到组件。
     *
     * @param key   属性的名称
     * @param value 属性的值
     * @return 是否处理了该属性
     */
    @Override
    protected boolean applyAttribute(String key, String value) {
        super.applyAttribute(key, value);
        boolean applied = false;
        switch (key) {
            case "index":
                // A non-numeric index throws NumberFormatException out of applyProperty.
                index = Integer.parseInt(value);
                applied = true;
                break;
            default:
                break;
        }
        return applied;
    }

    public int getIndex() {
        return index;
    }
}
