/*
 * Plain holder pairing a string id with an RssStructure, with a getter and setter for each and no
 * parsing.
 */
package com.mitario.baseapp.api;

public class RssDetails {

    private String id;
    private RssStructure structure;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public RssStructure getStructure() {
        return structure;
    }

    public void setStructure(RssStructure structure) {
        this.structure = structure;
    }
}
