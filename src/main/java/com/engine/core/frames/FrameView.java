package com.engine.core.frames;

/**
 * A frame of the app: a screen part that pages run in.
 */
public interface FrameView {

    /** The "id" of the frame's config. */
    String getFrameId();
}
