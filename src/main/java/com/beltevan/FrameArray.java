/*
 * Holds five lists (x, y, width, height as integers and sound as strings) that start null. The
 * setters store the given list references and the getters return them unchanged, so callers share
 * the same list objects.
 */
package com.beltevan;

import java.util.List;

public class FrameArray {
    List<Integer> x = null;
    List<Integer> y = null;
    List<Integer> width = null;
    List<Integer> height = null;
    List<String> sound = null;

    public List<Integer> getX() {
        return x;
    }

    public void setX(List<Integer> value) {
        x = value;
    }

    public List<Integer> getY() {
        return y;
    }

    public void setY(List<Integer> value) {
        y = value;
    }

    public List<Integer> getWidth() {
        return width;
    }

    public void setWidth(List<Integer> value) {
        width = value;
    }

    public List<Integer> getHeight() {
        return height;
    }

    public void setHeight(List<Integer> value) {
        height = value;
    }

    public List<String> getSound() {
        return sound;
    }

    public void setSound(List<String> value) {
        sound = value;
    }

}
