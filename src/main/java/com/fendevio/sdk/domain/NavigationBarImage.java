/*
 * Serializable holder of three int values, set together by the three-argument constructor or one
 * at a time by the setters.
 */
package com.fendevio.sdk.domain;

import java.io.Serializable;

public class NavigationBarImage implements Serializable {
    int imageVertical;
    int imageVerticalSelected;
    int imageHorizontal;
    /**
     * Leaves all three values at 0.
     */
    public NavigationBarImage() {
    }

    /**
     * Argument order is vertical, vertical-selected, horizontal; since all three are ints, passing
     * two of them swapped still compiles.
     */
    public NavigationBarImage(int imageVertical, int imageVerticalSelected, int imageHorizontal) {
        this.imageVertical = imageVertical;
        this.imageVerticalSelected=imageVerticalSelected;
        this.imageHorizontal = imageHorizontal;
    }

    public int getImageHorizontal() {
        return imageHorizontal;
    }

    public int getImageVertical() {
        return imageVertical;
    }

    public int getImageVerticalSelected() {
        return imageVerticalSelected;
    }

    public void setImageHorizontal(int imageHorizontal) {
        this.imageHorizontal = imageHorizontal;
    }

    public void setImageVertical(int imageVertical) {
        this.imageVertical = imageVertical;
    }

    public void setImageVerticalSelected(int imageVerticalSelected) {
        this.imageVerticalSelected = imageVerticalSelected;
    }
}
