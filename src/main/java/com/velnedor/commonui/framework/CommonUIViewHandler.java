package com.velnedor.commonui.framework;

/**
 * Marks a class that builds and handles a UI view of the common UI library.
 */
public interface CommonUIViewHandler {
}
