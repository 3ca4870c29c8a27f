package com.velnedor.clipboard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.velnedor.commonutils.utils.CommonLogger;

public class ClipboardHandler {
	public static final int SDK_LEVEL = Build.VERSION.SDK_INT;
	private ClipboardManager clipboard = null;
	public ClipboardHandler(Context contextActivity) {
		// The clipboard manager is only fetched above SDK level 10; on older levels the field stays
		// null and the getters below return their defaults.
		if( SDK_LEVEL > 10 ) {
			clipboard = (ClipboardManager) (contextActivity.getSystemService(Context.CLIPBOARD_SERVICE));
			CommonLogger.log("Get global clipboard manager success!");
		} else {
			CommonLogger.log("Get global clipboard manager fail!");
		}
	}
	
	public String getClipText() {
		// Returns an empty string when there is no clip, it is not plain text, or the SDK level is
		// 10 or below.
		String returnText = "";
		if( SDK_LEVEL > 10 ) {
			if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
	            // Only the first item on the clipboard is handled.
	            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
	            // Gets the clipboard as text.
	            if( item != null ) {
	            	returnText = item.getText().toString();
	            }
	        }
		}
		return returnText;
	}
	
	public boolean hasClip() {
		boolean hasClip = false;
		if( SDK_LEVEL > 10 ) {
			hasClip = clipboard.hasPrimaryClip();
		}
		return hasClip;
	}
	
	public void cleanClipText() {
		if( SDK_LEVEL > 10 ) {
			ClipData clip = ClipData.newPlainText("", "");
			clipboard.setPrimaryClip(clip);
		}
	}
	
	
}
