/*
 * Single-method callback that hands an integer image id to its implementer.
 */
package com.vallario.BabyStoryPhotoEditor.QuoreFragments;

public interface SetImageListener {
    public void onImageFilter(int imageId);
}
