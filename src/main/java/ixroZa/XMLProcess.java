/*
 * Writes one note to an XML file at a path the caller gives. It combines the text in the
 * activity's inputText and linkText views with roster and IRS data from an IRSNote that setIrsNote
 * must set beforehand. The view text is Base64-encoded, the note fields are written as they are,
 * and the boolean result reports whether the file was completely written and closed.
 */
package ixroZa;

import android.app.Activity;
import android.util.Xml;
import android.widget.TextView;

import com.velnedor.commonutils.utils.Base64Utils;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.xml.XMLProcessInterface;
import com.velnedor.hiLearningProduct.R;
import com.velnedor.hiteach.metadata.IRSNote;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class XMLProcess implements XMLProcessInterface {
	/**
	 * Must be set before the two-argument inputDataToXML is called; a null note makes that method
	 * throw at getIrsData, outside any try block.
	 */
	private IRSNote irsNote;
	
	public void setIrsNote(IRSNote irsNote) {
		this.irsNote = irsNote;
	}

	@Override
	public String inputDataToXML(Activity activity) {
		return null;
	}

	@Override
	public boolean inputDataToXML(Activity activity, String desPath) {
		TextView inputText = (TextView) activity.findViewById(R.id.inputText);
		TextView linkText = (TextView) activity.findViewById(R.id.linkText);
		String textDatas = "";
		String linkDatas = "";
		String irsDatas = "";
		String userSID = "";
		String userDisplayName = "";
		
		// A view missing from the activity's layout leaves its element empty instead of failing.
		if(inputText != null) textDatas = Base64Utils.encode(inputText.getText().toString());
		if(linkText != null) linkDatas = Base64Utils.encode(linkText.getText().toString());
		
		irsDatas = irsNote.getIrsData();
		
		// Any exception while reading the roster ID leaves userSID empty, so the display name then
		// begins with ". ".
		try {
			userSID = Integer.toString(irsNote.getRosterID());
		} catch (Exception e) {}
		
		// For example, roster ID 4 gives "4. " followed by the roster name.
		userDisplayName = userSID + ". " + irsNote.getRosterName();
		
		XmlSerializer serializer = Xml.newSerializer();
		BufferedWriter out = null;
		boolean status = false;

		try {
			out = new BufferedWriter(new FileWriter(desPath));
			serializer.setOutput(out);

			serializer.startDocument(null, null);
			// The text calls between tags only insert newlines and tabs, so each child element
			// sits on its own indented line.
			serializer.text("\n");
			serializer.startTag(null, "DATA");
			serializer.attribute(null, "HType",
					"IRS_NOTE");
			serializer.text("\n\t");
			serializer.startTag(null, "USERINFO");
			serializer.attribute(null, "SID", userSID);
			serializer.attribute(null, "DISPLAYNAME",
					userDisplayName);
			serializer.endTag(null, "USERINFO");
			serializer.text("\n\t");
			serializer.startTag(null, "IRSBUTTON");
			serializer.text(irsDatas);
			serializer.endTag(null, "IRSBUTTON");
			serializer.text("\n\t");
			serializer.startTag(null, "TEXTDATA");
			serializer.text(textDatas);
			serializer.endTag(null, "TEXTDATA");
			serializer.text("\n\t");
			// STROKEDATA is always written empty.
			serializer.startTag(null, "STROKEDATA");
			serializer.endTag(null, "STROKEDATA");
			serializer.text("\n\t");
			serializer.startTag(null, "URLDATA");
			serializer.text(linkDatas);
			serializer.endTag(null, "URLDATA");
			serializer.text("\n");
			serializer.endTag(null, "DATA");
			serializer.endDocument();
			// Set only after endDocument, so any exception thrown while writing leaves status
			// false.
			status = true;
		} catch (IllegalArgumentException e) {
			CommonLogger.log("IllegalArgumentException : " + e.getMessage());
			e.printStackTrace();
		} catch (IllegalStateException e) {
			CommonLogger.log("State not supported! : " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			CommonLogger.log("IOException : " + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			CommonLogger.log("Exception : " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				// the file could not be opened, nothing to flush or close
				if (out != null) {
					// The serializer is flushed into the writer before the writer is closed; an
					// IOException here clears status even if every element was written.
					serializer.flush();
					out.close();
				}
			} catch (IOException e) {
				status = false;
				e.printStackTrace();
			}
		}

		if (status) {
			CommonLogger.log("Save Xml file success!");
		} else {
			CommonLogger.log("Save Xml file failure!");
		}

		return status;
	}

}
