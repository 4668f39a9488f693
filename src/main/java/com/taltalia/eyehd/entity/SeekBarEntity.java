package com.taltalia.eyehd.entity;

/**
 * PTZ step chosen on MySeekbar, with the thumb position in pixels.
 */
public class SeekBarEntity {
    private int step;
    private int position;

    public SeekBarEntity(int step, int position) {
        this.step = step;
        this.position = position;
    }

    public int getStep() {
        return step;
    }

    public int getPosition() {
        return position;
    }
}
