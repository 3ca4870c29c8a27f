/*
 * Writes the current note to an XML file. A DATA root marked IRS_NOTE holds the roster ID and
 * display name, the IRS button value, the Base64 text of the inputText view, an empty stroke
 * element and the Base64 text of the linkText view. setIrsNote must be called first, because the
 * note supplies the roster and IRS data. The path-based method returns true only if writing,
 * flushing and closing all succeed; the String overload returns null.
 */
package com.velnedor.ixroZa;

import android.app.Activity;
import android.util.Xml;
import android.widget.TextView;

import com.velnedor.hiTeach.metadata.IRSNote;
import com.velnedor.utils.Base64Utils;
import com.velnedor.utils.CommonLogger;
import com.velnedor.xml.XMLProcessInterface;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class XMLProcess implements XMLProcessInterface {
	

	private IRSNote irsNote;
	
	public void setIrsNote(IRSNote irsNote) {
		this.irsNote = irsNote;
	}
	
	public XMLProcess() {
			
	}
		
	@Override
	public boolean inputDataToXML(Activity activity, String xmlStrFilePath) {		
        boolean rtBln = true;
       	//執行, 先取出 TextView 的 Text
	 	TextView mInputText = (TextView) activity.findViewById(R.id.inputText);
	 	TextView mLinkText = (TextView) activity.findViewById(R.id.linkText);
	 	
	 	// A view missing from the layout leaves its element holding an empty string rather than
	 	// encoded text.
	 	String base64encodTextData = "";
	 	String base64encodURLData = "";
	 	if (mInputText != null) {
	 		base64encodTextData = Base64Utils.encode(mInputText.getText().toString());
	 	}
	 	if (mLinkText != null) {
	 		base64encodURLData = Base64Utils.encode(mLinkText.getText().toString());
	 	}
	 	
	 	//取得irsData
	 	String irsData = irsNote.getIrsData();  
		
		// With roster ID 4, SID is "4" and the display name is "4. " followed by the roster name;
		// a null name appears as "null".
		String sid = "";
    	try {
    		sid = Integer.toString(irsNote.getRosterID());
    	} catch (Exception e) {
    		sid = "";
    	}
    	
    	String displayName = sid + ". " + irsNote.getRosterName();
	   	 
	    XmlSerializer xmlSerializer = Xml.newSerializer();
	    BufferedWriter bufWriter = null;
			// Any exception while writing sets the result to false and is logged, and the file may
			// be left partly written.
			try {
				bufWriter = new BufferedWriter(new FileWriter(xmlStrFilePath));
				xmlSerializer.setOutput(bufWriter);			
				xmlSerializer.startDocument(null, null);
				xmlSerializer.text("\n");//make tag look prettier
				xmlSerializer.startTag(null, "DATA");
				xmlSerializer.attribute(null,"HType", "IRS_NOTE");
				xmlSerializer.text("\n\t");//make tag look prettier
				xmlSerializer.startTag(null,"USERINFO");
				xmlSerializer.attribute(null,"SID", sid);
				xmlSerializer.attribute(null,"DISPLAYNAME", displayName);
				xmlSerializer.endTag(null, "USERINFO");
				xmlSerializer.text("\n\t");//make tag look prettier
				xmlSerializer.startTag(null, "IRSBUTTON");
				xmlSerializer.text(irsData);
				xmlSerializer.endTag(null, "IRSBUTTON");
				xmlSerializer.text("\n\t");//make tag look prettier
				xmlSerializer.startTag(null,"TEXTDATA");
				xmlSerializer.text(base64encodTextData);
				xmlSerializer.endTag(null, "TEXTDATA");
				xmlSerializer.text("\n\t");//make tag look prettier
				xmlSerializer.startTag(null,"STROKEDATA");
				xmlSerializer.endTag(null, "STROKEDATA");
				xmlSerializer.text("\n\t");//make tag look prettier
				xmlSerializer.startTag(null,"URLDATA");
				xmlSerializer.text(base64encodURLData);		
				xmlSerializer.endTag(null, "URLDATA");
				xmlSerializer.text("\n");//make tag look prettier
				xmlSerializer.endTag(null, "DATA");			
				xmlSerializer.endDocument();
								
			} catch (IllegalArgumentException e) {
				rtBln =false;
				CommonLogger.log("IllegalArgumentException : " + e.getMessage());
				e.printStackTrace();			
			} catch (IllegalStateException e) {
				rtBln = false;
				CommonLogger.log("State not supported! : " + e.getMessage());
				e.printStackTrace();			
			} catch (IOException e) {
				rtBln = false;
				CommonLogger.log("IOException : " + e.getMessage());
				e.printStackTrace();			
			} catch (Exception e) {
				rtBln = false;
				CommonLogger.log("Exception : " + e.getMessage());
				e.printStackTrace();			
			} finally {
				// the writer is null when the file could not be opened
				if (bufWriter != null) {
					// Flushing before close pushes the serializer's buffered output into the file;
					// a failure here also makes the result false.
					try {
						xmlSerializer.flush();
						bufWriter.close();
					} catch (IOException e) {
						rtBln = false;
						e.printStackTrace();
					}
				}
			}
		if (rtBln) {
			CommonLogger.log("Save Xml file success!");
		} else {
			CommonLogger.log("Save Xml file failure!");
		}
		return rtBln;
	}

	@Override
	public String inputDataToXML(Activity activity) {
		return null;
	}

}
