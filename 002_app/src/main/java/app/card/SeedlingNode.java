/*
 * One node of a parsed card tree, holding its id, type, a string attribute map and an ordered list
 * of child nodes.
 */
package app.card;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One node of a card's parsed tree as a seedling host reads it: type, id, properties, children. */
public class SeedlingNode {
    private String id;
    private String type;
    private Map<String, String> attributes = new HashMap<>();
    private final List<SeedlingNode> children = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * Stores the given map itself, not a copy, so later changes to it show through getAttributes.
     */
    public void setProps(Map<String, String> props) {
        this.attributes = props;
    }

    public List<SeedlingNode> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        // Recurses through the children, so one call prints the whole subtree.
        return "SeedlingNode(id=" + id + ", type=" + type + ", attributes=" + attributes + ", children=" + children + ")";
    }
}
