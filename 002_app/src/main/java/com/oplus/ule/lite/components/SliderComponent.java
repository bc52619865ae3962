package com.oplus.ule.lite.components;

/**
 * Slider node of a card; compared with its earlier state through {@link Component#describe()}.
 */
public class SliderComponent extends Component {
    public SliderComponent(int nodeId, String level, boolean shown) {
        super(nodeId, level, shown);
    }
}
