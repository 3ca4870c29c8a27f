/*
 * Reads and rewrites the hidden IP-assignment and route fields of one WifiConfiguration through
 * reflection, and keeps a per-network copy of them in app-private files so they can be restored
 * later. Each file is named after the network's SSID plus a suffix, with one file for the
 * assignment and one for the routes. The usual cycle is: save to file, overwrite the live fields,
 * push the configuration, then later load from file and delete the files. These methods change
 * only the in-memory WifiConfiguration object; the caller must submit it to the system after
 * setting fields.
 */
package com.velnedor.hiLearningProduct.lockInternet;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.velnedor.commonutils.reflection.ReflectionUtil;
import com.velnedor.commonutils.utils.CommonLogger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;

public class WifiConfigurationUpdater {
	
	public static final String STATIC_IP_ASSIGNMENT = "STATIC";
	public static final String DHCP_IP_ASSIGNMENT = "DHCP";
	public static final String UNASSIGNED_IP_ASSIGNMENT = "UNASSIGNED";
	/**
	 * File names use the SSID exactly as stored, so any characters it holds, such as quotes,
	 * become part of the file name.
	 */
	public static final String WifiIPAssignmentFileSuffix = ".ipAssignment";
	public static final String WifiRoutesFileSuffix = ".routes";
	
	public static final String ROUTE_FIELD_SEPERATOR = ">";
	public static final String LINK_ADDRESS_FIELD_SEPERATOR = "/";
	public static final String ROUTE_INFO_FIELD_SEPERATOR = " -> ";
	
	public static final String DUMMY_GATEWAY = "1.1.1.1";
	
	/**
	 * Names of hidden members and platform classes, all reached through reflection. If a platform
	 * renames any of them, the reflective lookups below fail.
	 */
	public static final String FIELD_NAME_IP_ASSIGNMENT			= "ipAssignment";
	public static final String FIELD_NAME_LINK_PROPERTIES			= "linkProperties";
	public static final String FIELD_NAME_MROUTES					= "mRoutes";
	public static final String CLASS_NAME_LINK_ADDRESS				= "android.net.LinkAddress";
	public static final String CLASS_NAME_ROUTE_INFO				= "android.net.RouteInfo";
	
	private Context context;
    private WifiConfiguration wifiConf;
	
    public WifiConfigurationUpdater(Context context, WifiConfiguration conf){
    	this.context = context;
    	wifiConf = conf;
    }

    /**
     * Returns whatever ReflectionUtil yields for the enum field. Its string form is what
     * saveIPAssignmentToFile writes, and what the unlock path compares against STATIC and DHCP.
     */
    public Object getIpAssignment(){
    	return ReflectionUtil.getEnumFieldValue(wifiConf, FIELD_NAME_IP_ASSIGNMENT);
    }
    
    /**
     * assign is an enum constant name such as STATIC_IP_ASSIGNMENT or DHCP_IP_ASSIGNMENT. The
     * boolean returned is ReflectionUtil's result, which LockInternetThread ignores.
     */
    public boolean setIpAssignment(String assign){
    	return ReflectionUtil.setEnumField(wifiConf, FIELD_NAME_IP_ASSIGNMENT, assign);
    }
    
    public Route[] getGateway(){
    	Route[] retRoutes = null;
    	
    	if(wifiConf != null){
    		Object linkProps = ReflectionUtil.getHiddenFieldValue(wifiConf, FIELD_NAME_LINK_PROPERTIES);
    		if(linkProps != null){
    			Collection routes = (Collection)ReflectionUtil.getHiddenFieldValue(linkProps, FIELD_NAME_MROUTES);
    			retRoutes = new Route[routes.size()];
    			int index = 0;
    			for(Object object : routes){
    				String tmp[] = object.toString().split(ROUTE_INFO_FIELD_SEPERATOR);
    				String linkAdd[] = tmp[0].split(LINK_ADDRESS_FIELD_SEPERATOR);
    				String destination = linkAdd[0];
    				int prefix = Integer.parseInt(linkAdd[1]);
    				retRoutes[index] = new Route(destination, prefix, tmp[1]);
    				index++;
    			}
    		}
    	}
    	
    	return retRoutes;
    }
    
    // Replaces all routes with a single route through an unreachable gateway
    public boolean setDummyGateway(){
    	boolean flag = false;
    	if(wifiConf != null){
    		Object linkProps = ReflectionUtil.getHiddenFieldValue(wifiConf, FIELD_NAME_LINK_PROPERTIES);
    		if(linkProps != null){
    			Collection routes = (Collection)ReflectionUtil.getHiddenFieldValue(linkProps, FIELD_NAME_MROUTES);
    			try{
	    			// The dummy route is built before the route list is touched, so any reflection
	    			// or address failure leaves the existing routes intact and the method returns
	    			// false.
	    			Object routeInfo = Class.forName(CLASS_NAME_ROUTE_INFO).getConstructor(InetAddress.class)
	    					.newInstance(InetAddress.getByName(DUMMY_GATEWAY));
	    			
	    			if(routes != null){
	    				routes.clear();
	    				routes.add(routeInfo);
	    				flag = true;
	    				CommonLogger.log(getClass().getSimpleName(),
	    					"setDummyGateway : success");
	    			}
    			}
    			catch(ClassNotFoundException e){
    				CommonLogger.log(getClass().getSimpleName(),
    					"setDummyGateway : error : " + e.getMessage());
    			}
    			catch(SecurityException e){
    				CommonLogger.log(getClass().getSimpleName(),
    					"setDummyGateway : error : " + e.getMessage());
    			}
    			catch (NoSuchMethodException e) {
    				CommonLogger.log(getClass().getSimpleName(),
    					"setDummyGateway : error : " + e.getMessage());
    			}
    			catch(IllegalArgumentException e){
    				CommonLogger.log(getClass().getSimpleName(),
    					"setDummyGateway : error : " + e.getMessage());
    			}
    			catch(UnknownHostException e){
    				CommonLogger.log(getClass().getSimpleName(),
    					"setDummyGateway : error : " + e.getMessage());
    			}
    			catch(InstantiationException e){
    				CommonLogger.log(getClass().getSimpleName(),
    					"setDummyGateway : error : " + e.getMessage());
    			}
    			catch(IllegalAccessException e){
    				CommonLogger.log(getClass().getSimpleName(),
    					"setDummyGateway : error : " + e.getMessage());
    			}
    			catch(InvocationTargetException e){
    				CommonLogger.log(getClass().getSimpleName(),
    					"setDummyGateway : error : " + e.getMessage());
    			}
    		}
    	}
    	return flag;
    }

    /**
     * Returns the last line of the saved file, normally the enum name written by
     * saveIPAssignmentToFile. If the file is missing or unreadable it returns an empty string, so
     * callers can use equals without a null check.
     */
    public String loadIPAssignmentFromFile(){
    	String str = "";
    	try {
			BufferedReader bufWriter = new BufferedReader(new InputStreamReader(context.openFileInput(wifiConf.SSID + WifiIPAssignmentFileSuffix)));
			String line = "";
			while(( line = bufWriter.readLine()) != null){
				str = new StringBuffer(line).toString();
				CommonLogger.log("loadIPAssignmentFromFile : SSID/IPAssignment = "+wifiConf.SSID+"/"+line);
			}
			bufWriter.close();
		} catch (FileNotFoundException e) {
			CommonLogger.log(getClass().getSimpleName(),
					"loadIPAssignmentFromFile : error : " + e.getMessage());
		} catch (IOException e) {
			CommonLogger.log(getClass().getSimpleName(),
					"loadIPAssignmentFromFile : error : " + e.getMessage());
		}
    	return str;
    }
    
    public void saveIPAssignmentToFile(){
    	try {
    		// An existing file is kept unchanged, so the first saved assignment survives repeated
    		// saves until deleteIPAssignmentFile runs.
    		if(context.getFileStreamPath(wifiConf.SSID + WifiIPAssignmentFileSuffix).exists() == true)
    			return;

			PrintWriter bufWriter = new PrintWriter(context.openFileOutput(wifiConf.SSID + WifiIPAssignmentFileSuffix, Context.MODE_PRIVATE));

			bufWriter.println(getIpAssignment());
			bufWriter.close();
		
			CommonLogger.log(getClass().getSimpleName(),
					"saveIPAssignmentToFile : success");
		} catch (FileNotFoundException e) {
			CommonLogger.log(getClass().getSimpleName(),
					"saveIPAssignmentToFile : error : " + e.getMessage());
		}
    }	

    public void deleteIPAssignmentFile(){
    	context.deleteFile(wifiConf.SSID + WifiIPAssignmentFileSuffix);
    }
    
    /**
     * With isDisplayOnly true, the method only logs each line and leaves the routes alone.
     * Otherwise it clears the live routes and rebuilds them from the file, using the
     * LinkAddress(InetAddress, int) and RouteInfo(LinkAddress, InetAddress) constructors found by
     * reflection.
     */
    public void loadGatewayFromFile(boolean isDisplayOnly){
    	try{
	    	BufferedReader bufWriter = new BufferedReader(new InputStreamReader(context.openFileInput(wifiConf.SSID + WifiRoutesFileSuffix)));
	    	
	    	try {
				Class<?> clsLinkAddr = Class.forName(CLASS_NAME_LINK_ADDRESS);
				Constructor linkAddrConstructor = clsLinkAddr.getConstructor(InetAddress.class, int.class);
				
				Class<?> clsRouteInfo = Class.forName(CLASS_NAME_ROUTE_INFO);
				Constructor routeInfoConstructor = clsRouteInfo.getConstructor(clsLinkAddr, InetAddress.class);
				
				Collection routes = null;
	    		Object linkProps = ReflectionUtil.getHiddenFieldValue(wifiConf, FIELD_NAME_LINK_PROPERTIES);
	    		if(linkProps != null){
	    			routes = (Collection)ReflectionUtil.getHiddenFieldValue(linkProps, FIELD_NAME_MROUTES);
	    			if (routes != null){
	    				// Routes are cleared before any line is parsed, so an empty file or an
	    				// early break leaves the configuration with fewer routes than were saved.
	    				if(!isDisplayOnly) routes.clear();
	    			}
	    		}
    			
	    		String line = "";
				while(( line = bufWriter.readLine()) != null){
					if(isDisplayOnly){
						CommonLogger.log("loadCurrentGateway : " + line);
					}
					else{
						String tmpStr[] = line.split(ROUTE_FIELD_SEPERATOR);
						if(tmpStr != null && tmpStr.length==2){
	    					String tmpDest[] = tmpStr[0].split(LINK_ADDRESS_FIELD_SEPERATOR);
	    					try{
	    						String destination = tmpDest[0];
	        					int prefix = Integer.parseInt(tmpDest[1]);
	    						Object linkAddressInfo = linkAddrConstructor.newInstance(new Object[]{InetAddress.getByName(destination),prefix});
	    						Object routeInfo = routeInfoConstructor.newInstance(new Object[]{linkAddressInfo,InetAddress.getByName(tmpStr[1])});
	    				
	    						if(routes != null)
	    							routes.add(routeInfo);
	    					}
	    					catch(IllegalArgumentException e){
	    						CommonLogger.log(getClass().getSimpleName(),
								"loadGatewayFromFile : break : " + e.getMessage());
	    						e.printStackTrace();
	    						break;
	    					}
	    					catch(InstantiationException e){
	    						CommonLogger.log(getClass().getSimpleName(),
    							"loadGatewayFromFile : break : " + e.getMessage());
	    						e.printStackTrace();
	    						break;
	    					}
	    					catch(IllegalAccessException e){
	    						CommonLogger.log(getClass().getSimpleName(),
    							"loadGatewayFromFile : break : " + e.getMessage());
	    						e.printStackTrace();
	    						break;
	    					}
	    					catch(InvocationTargetException e){
	    						CommonLogger.log(getClass().getSimpleName(),
    							"loadGatewayFromFile : break : " + e.getMessage());
	    						break;
	    					}
						}
					}
				}	    			
			} catch (ClassNotFoundException e) {
				CommonLogger.log(getClass().getSimpleName(),
				"loadGatewayFromFile : error : " + e.getMessage());
			} catch (SecurityException e) {
				CommonLogger.log(getClass().getSimpleName(),
				"loadGatewayFromFile : error : " + e.getMessage());
			} catch (NoSuchMethodException e) {
				CommonLogger.log(getClass().getSimpleName(),
				"loadGatewayFromFile : error : " + e.getMessage());
				e.printStackTrace();
			}
	    	// Reached after normal reading or after a failed class or constructor lookup. An
	    	// IOException from readLine skips this line and goes to the outer catch.
	    	bufWriter.close();
    	} catch (FileNotFoundException e) {
				CommonLogger.log(getClass().getSimpleName(),
				"loadGatewayFromFile : error : " + e.getMessage());
    	} catch (IOException e) {
			CommonLogger.log(getClass().getSimpleName(),
				"loadGatewayFromFile : error : " + e.getMessage());
    	}
    }
    
    /**
     * Works like saveIPAssignmentToFile: an existing routes file is left as it is, so repeated
     * calls keep the first snapshot.
     */
    public void saveGatewayToFile(){
    	try {
    		if(context.getFileStreamPath(wifiConf.SSID + WifiRoutesFileSuffix).exists() == true)
    			return;
    		
			// MODE_PRIVATE writes to app-private storage. Because of the existence check above,
			// only a new file is ever written here.
			PrintWriter bufWriter = new PrintWriter(context.openFileOutput(wifiConf.SSID + WifiRoutesFileSuffix, Context.MODE_PRIVATE));

			// Written lines (none when getGateway finds no routes) use the same "dest/prefix>gateway" form that loadGatewayFromFile
			// parses.
			Route routes[] = getGateway();
			
			for(Route rt : routes != null ? routes : new Route[0]){
				bufWriter.println(new StringBuffer().append(rt.getDestination()).append(LINK_ADDRESS_FIELD_SEPERATOR).append(rt.getPrefixLength()).append(ROUTE_FIELD_SEPERATOR).append(rt.getGateway()));		
			}
			bufWriter.close();
			
			CommonLogger.log(getClass().getSimpleName(),
					"saveGatewayToFile : success");
		} catch (FileNotFoundException e) {
			CommonLogger.log(getClass().getSimpleName(),
					"saveGatewayToFile : error : " + e.getMessage());
		}
    }
    
    public void deleteGatewayFile(){
    	context.deleteFile(wifiConf.SSID + WifiRoutesFileSuffix);
    }

    /**
     * Only logs. The assignment line is left out when reflection yields null.
     */
    public void displayCurrentIPAssignment(){
    	CommonLogger.log("SSID/networkId = "+ wifiConf.SSID + "/" + wifiConf.networkId);
    	Object assign = (Object)getIpAssignment();
    	if(assign != null){
    		CommonLogger.log("ipAssignment = "+assign);
    	}
    }
    
    /**
     * Logs each route as dest/prefix=>gateway, and logs nothing when getGateway returns null.
     */
    public void displayCurrentGateway(){
    	Route routes[] = getGateway();
    	if(routes != null){
    		CommonLogger.log("number of route = "+routes.length);
    		for(Route route : routes){
        		CommonLogger.log("Destination=>Gateway = "+route.getDestination()+"/"+route.getPrefixLength()+"=>"+route.getGateway());
        	}
    	}
    }
}
