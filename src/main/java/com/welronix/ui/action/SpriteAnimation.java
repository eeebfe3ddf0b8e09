/*
 * Steps a Sprite through a list of frames at a fixed interval, each frame being an image name, a
 * Rect or an ImageRect. update turns elapsed time into a frame index and applies a frame only when
 * that index changes. finish jumps straight to the last frame, and rewind clears the elapsed time
 * and the last applied index so the sequence can play again.
 */
package com.welronix.ui.action;

import com.welronix.ui.node.Sprite;
import com.welronix.util.ImageRect;
import com.welronix.util.Rect;

import java.util.Vector;

/**
 * This animation takes a vector of frames and animates through them, and then
 * sets the last one when it is finished.
 */
public class SpriteAnimation extends Action {
    private Sprite sprite;
    private float secondsBetweenFrames;
    private Vector frames;
    private float duration;
    private float elapsed;
    /**
     * Index of the frame last applied to the sprite, or -1 before any, so the first update always
     * applies frame 0.
     */
    private int lastFrameNumber;
    private boolean framesAreStrings;
    private boolean framesAreRects;
    private boolean framesAreImageRects;

    public SpriteAnimation(float secondsBetweenFrames, Sprite sprite, Vector frames) {
        this.frames = frames;
        this.sprite = sprite;
        this.secondsBetweenFrames = secondsBetweenFrames;
        // For example, 0.1 seconds between 4 frames gives a duration of 0.4.
        duration = this.secondsBetweenFrames * frames.size();
        lastFrameNumber = -1;

        if (frames == null || frames.size() < 1) {
            throw new RuntimeException("Sprite animation must have at least one frame");
        }

        // Only the first frame is inspected, and later frames are cast to the same kind when they
        // are applied.
        Object firstFrame = frames.elementAt(0);
        if (firstFrame instanceof String) {
            framesAreStrings = true;
        } else if (firstFrame instanceof Rect) {
            framesAreRects = true;
        } else if (firstFrame instanceof ImageRect) {
            framesAreImageRects = true;
        } else {
            throw new RuntimeException(
                    "Sprite animation frames must be an image name, a rect, or an image rect.");
        }
    }

    public void cancel() {
        isDone = true;
    }

    public Action deepCopy() {
        // Copies only the list, so the copy shares the frame objects and the sprite with this
        // action.
        Vector vec = new Vector();
        int numFrames = frames.size();
        for (int i = 0; i < numFrames; i++) {
            vec.addElement(frames.elementAt(i));
        }

        return new SpriteAnimation(secondsBetweenFrames, sprite, vec);
    }

    public void finish() {
        if (!isDone) {
            Object lastFrame = frames.elementAt(frames.size() - 1);
            if (framesAreStrings) {
                sprite.setImageName((String) lastFrame);
            } else if (framesAreImageRects) {
                sprite.setImageRect((ImageRect) lastFrame);
            } else {
                sprite.setImageRect((Rect) lastFrame);
            }
            sprite.sizeToFit();
            isDone = true;
        }
    }

    public float getDuration() {
        return duration;
    }

    public float getElapsed() {
        return elapsed;
    }

    public void rewind() {
        elapsed = 0f;
        lastFrameNumber = -1;
        isDone = false;
    }

    public void stop() {
        super.stop();
    }

    public void update(float delta) {
        // Time keeps adding up and being clamped even after the animation is done, so getElapsed
        // never exceeds the duration.
        elapsed += delta;
        if (elapsed > duration) {
            elapsed = duration;
        }
        if (isDone) {
            return;
        }
        // With 0.1 seconds per frame, an elapsed time of 0.25 gives index 2, and an elapsed time
        // equal to the 0.4 duration of 4 frames gives 4, one past the end.
        int frameNumber = (int) (elapsed / secondsBetweenFrames);
        if (frameNumber != lastFrameNumber && frameNumber < frames.size()) {
            Object frame = frames.elementAt(frameNumber);
            if (framesAreStrings) {
                sprite.setImageName((String) frame);
                // Only image-name frames resize the sprite here, while rect frames keep its
                // current size.
                sprite.sizeToFit();
            } else if (framesAreImageRects) {
                sprite.setImageRect((ImageRect) frame);
            } else {
                sprite.setImageRect((Rect) frame);
            }
            lastFrameNumber = frameNumber;
            if (frameNumber == frames.size() - 1) {
                isDone = true;
            }
        } else if (frameNumber >= frames.size() - 1) {
            isDone = true;
        }
    }
}
