/*
 * Carries one TEMPLATES row between DatabaseHandler, the grids and the editor, with values fixed
 * at construction. New rows are built with TEMPLATE_ID 0, which insertTemplateInfo never writes,
 * since the table assigns the id.
 */
package com.vallario.BabyStoryPhotoEditor;

/**
 * One template row. THUMB_URI is a raw resource name for the templates that ship with the app and
 * a file URI for the user's frames.
 */
public class TemplateInfo {
    private int TEMPLATE_ID;
    private String TEMPLATE_CATEGORY;
    private String THUMB_URI;
    private String FRAME_URI;

    public TemplateInfo(int templateId, String category, String thumbUri, String frameUri) {
        TEMPLATE_ID = templateId;
        TEMPLATE_CATEGORY = category;
        THUMB_URI = thumbUri;
        FRAME_URI = frameUri;
    }

    public int getTEMPLATE_ID() {
        return TEMPLATE_ID;
    }

    public String getTEMPLATE_CATEGORY() {
        return TEMPLATE_CATEGORY;
    }

    public String getTHUMB_URI() {
        return THUMB_URI;
    }

    public String getFRAME_URI() {
        return FRAME_URI;
    }
}
