/*
 * Serializable holder pairing a relation string with a set of Integers; the set starts null and
 * nothing here derives one value from the other.
 */
package com.oplus.omes.pcc.ssdk.entity;

import java.io.Serializable;
import java.util.Set;

public class DataAssocitedRelation implements Serializable {
    private String associatedRelation;
    /**
     * Serializing succeeds only if the Set implementation stored here is itself Serializable;
     * otherwise writing this object throws NotSerializableException.
     */
    private Set<Integer> associtedRelationSet = null;

    public String getAssociatedRelation() {
        return associatedRelation;
    }

    public Set<Integer> getAssocitedRelationSet() {
        return associtedRelationSet;
    }

    public void setAssociatedRelation(String associatedRelation) {
        this.associatedRelation = associatedRelation;
    }

    public void setAssocitedRelationSet(Set<Integer> assocoitedRelationSet) {
        this.associtedRelationSet = assocoitedRelationSet;
    }
}
