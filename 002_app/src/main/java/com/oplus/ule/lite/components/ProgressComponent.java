package com.oplus.ule.lite.components;

/**
 * Progress node of a card; compared with its earlier state through {@link Component#describe()}.
 */
public class ProgressComponent extends Component {
    public ProgressComponent(int nodeId, String level, boolean shown) {
        super(nodeId, level, shown);
    }
}
