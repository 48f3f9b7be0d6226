/*
 * Callback through which a host receives a tapped grid position and its category number.
 */
package com.vallario.BabyStoryPhotoEditor.QuoreFragments;

public interface GetSnapListener {
    public void onSnapFilter(int position, int category);
}
