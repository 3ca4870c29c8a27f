/*
 * Owns a drag panel and unloads it when a composite view says it has taken the image.
 */
package com.velnedor.commonui.framework;

/**
 * The owner of a drag panel; an image composite view calls it back once it has taken the
 * panel's image over.
 */
public interface CommonPanelHandler {
	public void unloadDragPanel();
}
