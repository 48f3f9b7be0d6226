/*
 * Declares the two callbacks a frame grid exposes: updateAdapter, and updateInstLay, which is told
 * whether the adapter is empty.
 */
package com.vallario.BabyStoryPhotoEditor;

/**
 * Implemented by the frame grids, so that a change of their data can reach them.
 */
public interface OnDataChanged {
    public void updateAdapter();

    public void updateInstLay(boolean isAdapterempty);
}
