package com.jaldatix.storyboardKIWI.interfaces;

/**
 * Told when a magazine's table of contents has been written to the device.
 */
public interface ContentWriteListener {
    void contentWritten();
}
