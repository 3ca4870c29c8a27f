/*
 * Keeps a set of saved login records, each holding a host IP, device OID, password, user ID and
 * last workbook number, in one app-private text file with one comma-separated line per record.
 * Records live in a map keyed by host and device, and one of them is held as the current record.
 * loadAllUserInfo fills the map and setCurrentUserInfo picks the current record. The update, clear
 * and getter methods work on that current record, and saveAllUserInfo writes the map back only
 * when something has changed. cleanResources drops the map, so it must be the last call.
 */
package com.velnedor.hiteachclient.metadata;

import android.content.Context;

import com.velnedor.hiteachclient.interfacedef.HiTeachClientInterface;
import com.velnedor.commonutils.utils.CommonLogger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * All user info synchronizer class - Android File I/O version: save user info to device, 
 * and read user info from device
 */
public class UserInfoSynchronizer implements HiTeachClientInterface {

    /**
     * Used to open the app-private "userInfo.meta" file for reading and writing.
     */
    private Context context;
    /**
     * Holds every record, keyed by getPKString(); a second record with the same key replaces the
     * first.
     */
    private HashMap<String, UserInfo> userInfoMap;
    /**
     * The record that the update, clear and getter methods act on; null until a load, add or
     * successful lookup sets it.
     */
    private UserInfo currentUserInfo;
    /**
     * Only used during a save to walk the map.
     */
    private Iterator<Map.Entry<String, UserInfo>> userInfoIterator;
    /**
     * Set by any change to a record, cleared after a load, and checked by saveAllUserInfo to skip
     * writing.
     */
    private boolean isDebugMode = false;
    private boolean isModified = false;
    /**
     * Scratch values for parsing during a load; getLastWorkbookNo also overwrites lastWorkbookNo.
     */
    private int deviceOID;
    private int lastWorkbookNo;

    /**
     * Constructor of synchronizer
     * 
     * @param context User info context
     */
    public UserInfoSynchronizer(Context context) {
        this.context = context;
        userInfoMap = new HashMap<String, UserInfo>();
    }

    /**
     * Setup debug mode
     * 
     * @param isDebugMode Synchronizer debug mode status
     */
    public void setDebugMode(boolean isDebugMode) {
        this.isDebugMode = isDebugMode;
    }

    /**
     * Load all user info from file
     */
    public void loadAllUserInfo() {
        BufferedReader buf = null;
        String str;

        try {
            // A missing file raises FileNotFoundException, which is logged below and leaves the
            // map empty.
            buf = new BufferedReader(new InputStreamReader(context.openFileInput("userInfo.meta")));
            // The map is not cleared first, so records read here merge with any already held, and
            // a repeated key takes the later line. After the loop, the current record is the last
            // line read.
            while ((str = buf.readLine()) != null) {

                String[] strValue = str.split(",");

                if (strValue.length > 0) {
                    currentUserInfo = new UserInfo();
                    currentUserInfo.setHostIP(strValue[0]);
                }
                if (strValue.length > 1) {
                    try {
                        // A non-numeric OID such as "x" is stored as 0 rather than aborting the
                        // load.
                        deviceOID = Integer.parseInt(strValue[1]);
                    }
                    catch (Exception e) {
                        deviceOID = 0;
                    }
                    currentUserInfo.setDeviceOID(deviceOID);
                }

                if (strValue.length > 2) {
                    currentUserInfo.setUserPasswd(strValue[2]);
                }

                if (strValue.length > 3) {
                    currentUserInfo.setUserID(strValue[3]);
                }

                if (strValue.length > 4) {
                    try {
                        lastWorkbookNo = Integer.parseInt(strValue[4]);
                    }
                    catch (Exception e) {
                        lastWorkbookNo = 0;
                    }
                    currentUserInfo.setLastWorkbookNo(lastWorkbookNo);
                }

                userInfoMap.put(currentUserInfo.getPKString(), currentUserInfo);

                if (isDebugMode) {
                    CommonLogger.log(getClass().getSimpleName(), "Load user info = " + currentUserInfo);
                }
            }
            if (isDebugMode) {
                CommonLogger.log(getClass().getSimpleName(), "Load " + userInfoMap.size() + " user info!");
            }
        }
        catch (FileNotFoundException e) {
            CommonLogger.log(getClass().getSimpleName(), "loadUserInfo : user info meta file not existed!");
        }
        catch (Exception e) {
            CommonLogger.log(getClass().getSimpleName(), "loadUserInfo : " + e.getMessage());
            e.printStackTrace();
        }
        finally {
            if (buf != null) {
                try {
                    buf.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Freshly loaded data matches the file, so a save straight after a load writes nothing.
        isModified = false;
    }

    /**
     * Save all user info to file
     */
    public void saveAllUserInfo() {
        PrintWriter out = null;

        // Check user info modified or not
        if (!isModified) {
            CommonLogger.log(getClass().getSimpleName(), "No save user info meta file!");
            return;
        }

        try {
            // MODE_PRIVATE replaces the whole file, so every record in the map is written again.
            // HashMap order is not fixed, so the line order may differ from the order at load.
            out = new PrintWriter(context.openFileOutput("userInfo.meta", Context.MODE_PRIVATE));
            userInfoIterator = userInfoMap.entrySet().iterator();
            while (userInfoIterator.hasNext()) {
                // Iterating reuses currentUserInfo, so after a save the current record is
                // whichever entry came last, not the one selected before.
                currentUserInfo = userInfoIterator.next().getValue();
                StringBuffer valueBuffer = new StringBuffer();
                valueBuffer.append(currentUserInfo.getHostIP());
                valueBuffer.append(",");
                valueBuffer.append(currentUserInfo.getDeviceOID());
                valueBuffer.append(",");
                valueBuffer.append(currentUserInfo.getUserPasswd());
                valueBuffer.append(",");
                valueBuffer.append(currentUserInfo.getUserID());
                valueBuffer.append(",");
                valueBuffer.append(currentUserInfo.getLastWorkbookNo());

                out.println(valueBuffer);
            }
            // isModified is not reset here, so each later save rewrites the file again.
            out.flush();
            if (isDebugMode) {
                CommonLogger.log(getClass().getSimpleName(), "Save " + userInfoMap.size() + " user info!");
            }
        }
        catch (FileNotFoundException e) {
            CommonLogger.log(getClass().getSimpleName(), "saveUserInfo : user info meta file not existed!");
        }
        catch (Exception e) {
            CommonLogger.log(getClass().getSimpleName(), "saveUserInfo : " + e.getMessage());
            e.printStackTrace();
        }
        finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Set current user info by PK
     * 
     * @param hostIP   Host IP PK
     * @param deviceOID Device OID PK
     * 
     * @return true   Find user info
     *         false  Can't find user info
     */
    public boolean setCurrentUserInfo(String hostIP, int deviceOID) {
        boolean isSetSuccess = true;

        currentUserInfo = userInfoMap.get(hostIP + "+" + deviceOID);
        if (currentUserInfo == null) {
            isSetSuccess = false;
            CommonLogger.log(getClass().getSimpleName(), "User info not found!");
        }

        return isSetSuccess;
    }

    /**
     * Update user info
     * 
     * @param userID      User ID
     * @param userPasswd  User password
     */
    public void updateUserInfo(String userID, String userPasswd) {
        // Update user info
        if (currentUserInfo != null) {
            currentUserInfo.setUserID(userID);
            currentUserInfo.setUserPasswd(userPasswd);

            if (isDebugMode) {
                CommonLogger.log(getClass().getSimpleName(), "Update user info = " + currentUserInfo.getUserID()
                        + " with " + currentUserInfo.getPKString());
            }
        }
        else {
            CommonLogger.log(getClass().getSimpleName(), "No user info update!");
        }

        // Set even when no current record exists, so the next save still rewrites the file.
        isModified = true;
    }

    /**
     * Update last workbook number
     * 
     * @param lastWorkbookNo Last workbook number
     */
    public void updateUserLastWorkbook(int lastWorkbookNo) {
        if (currentUserInfo != null) {
            currentUserInfo.setLastWorkbookNo(lastWorkbookNo);

            if (isDebugMode) {
                CommonLogger.log(getClass().getSimpleName(), "Update user last workbook with no = " + lastWorkbookNo);
            }

            isModified = true;
        }
        else {
            CommonLogger.log(getClass().getSimpleName(), "No last workbook number update!");
        }
    }

    /**
     * Add user info
     * 
     * @param userID     User ID
     * @param userPasswd User password
     * @param hostIP     Host IP
     * @param deviceOID   Device OID
     */
    public void addUserInfo(String userID, String userPasswd, String hostIP, int deviceOID) {
        // A record whose host and OID match an existing one replaces it in the map. The last
        // workbook number is left at its default.
        currentUserInfo = new UserInfo();

        currentUserInfo.setUserID(userID);
        currentUserInfo.setUserPasswd(userPasswd);
        currentUserInfo.setHostIP(hostIP);
        currentUserInfo.setDeviceOID(deviceOID);

        userInfoMap.put(currentUserInfo.getPKString(), currentUserInfo);

        isModified = true;

        if (isDebugMode) {
            CommonLogger.log(getClass().getSimpleName(), "Add user info = " + currentUserInfo);
        }
    }

    /**
     * Clear user info
     */
    public void clearUserInfo() {
        // Clear current user info
        if (currentUserInfo != null) {
            if (isDebugMode) {
                CommonLogger.log(getClass().getSimpleName(), "Clear user info which userID = " + currentUserInfo.getUserID());
            }

            // The record stays in the map under its key, so a save writes it in its cleared state.
            currentUserInfo.clear();

            isModified = true;
        }
        else {
            CommonLogger.log(getClass().getSimpleName(), "No user info clear!");
        }
    }

    /**
     * Get host IP
     * 
     * @return Host IP
     */
    public String getHostIP() {
        // These getters return an empty string when no record is current.
        return (currentUserInfo == null) ? "" : currentUserInfo.getHostIP();
    }

    /**
     * Get user ID
     * 
     * @return User ID
     */
    public String getUserID() {
        return (currentUserInfo == null) ? "" : currentUserInfo.getUserID();
    }

    /**
     * Get user password
     * 
     * @return User password
     */
    public String getUserPasswd() {
        return (currentUserInfo == null) ? "" : currentUserInfo.getUserPasswd();
    }

    /**
     * Get last workbook number
     * 
     * @return Last workbook number
     */
    public int getLastWorkbookNo() {
        // Always returns at least 1: no current record, 0 or -2 all give 1, while 5 stays 5.
        lastWorkbookNo = (currentUserInfo == null) ? 1: currentUserInfo.getLastWorkbookNo();
        if (lastWorkbookNo <= 0) {
            lastWorkbookNo = 1;
        }
        return lastWorkbookNo;
    }

    /**
     * Cleanup allocated resource
     */
    public void cleanResources() {
        userInfoMap.clear();
        // The map is null after this, so later load, save, lookup or add calls would throw.
        userInfoMap = null;
    }
}
