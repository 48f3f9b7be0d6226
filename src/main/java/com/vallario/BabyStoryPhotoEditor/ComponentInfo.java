/*
 * Holds one row of the COMPONENTS table as DatabaseHandler.getComponentInfoList reads it. The
 * values are set once in the constructor and only read after that. COMP_TYPE is stored but has no
 * getter, so a caller picks a type through that query's filter instead.
 */
package com.vallario.BabyStoryPhotoEditor;

/**
 * One component row. A SHAPE's TEMPLATE_ID is its template's id; an IMAGE's TEMPLATE_ID is its
 * shape's COMP_ID, and its RES_ID the URI of the image file.
 */
public class ComponentInfo {
    private int COMP_ID;
    private int TEMPLATE_ID;
    private String COMP_TYPE;
    private String RES_ID;

    public ComponentInfo(int compId, int templateId, String type, String resId) {
        COMP_ID = compId;
        TEMPLATE_ID = templateId;
        COMP_TYPE = type;
        RES_ID = resId;
    }

    public int getCOMP_ID() {
        return COMP_ID;
    }

    public int getTEMPLATE_ID() {
        return TEMPLATE_ID;
    }

    public String getRES_ID() {
        return RES_ID;
    }
}
