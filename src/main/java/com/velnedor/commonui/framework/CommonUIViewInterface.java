package com.velnedor.commonui.framework;

/**
 * Marks a class that stacks common UI views inside a container layout.
 */
public interface CommonUIViewInterface {
}
