/*
 * Holds the tilt mode and focus that TiltView reads and edits. Mutators end in changed(), which
 * copies the current values into snapshot and then runs the listener. So snapshot reflects the
 * state only as of the last changed() call, and fields set directly stay out of it until changed()
 * runs.
 */
package com.bramerel.collage.musically.grid.tilt;

/**
 * Tilt effect settings: the mode and the focus (centre and size in source bitmap pixels), plus
 * snapshot, a copy refreshed after every change.
 */
public class TiltSettings {

    public TiltMode mode;
    public float centerX;
    public float centerY;
    /** Focus radius for RADIAL, half the band height for LINEAR. */
    public float radius;
    /**
     * Holds no listener and no snapshot of its own.
     */
    public TiltSettings snapshot;
    /** Run after each change; TiltView sets it to redraw itself. */
    Runnable listener;

    public TiltSettings(TiltMode mode, float centerX, float centerY, float radius) {
        this.mode = mode;
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    public TiltSettings(TiltSettings settings) {
        // Copies mode and focus only; listener and snapshot stay null.
        this(settings.mode, settings.centerX, settings.centerY, settings.radius);
    }

    public void setMode(TiltMode mode) {
        this.mode = mode;
        changed();
    }

    // Refreshes the snapshot and tells the listener.
    void changed() {
        snapshot = new TiltSettings(this);
        if (listener != null) {
            listener.run();
        }
    }

    public enum TiltMode {
        NONE, RADIAL, LINEAR;

        /** Slot of the mode's button: 0, 1, 2 in declaration order. */
        public int getIndex() {
            // Reordering the constants changes the slots.
            return ordinal();
        }
    }
}
