/*
 * Handles server events that encrypt or decrypt one file in a user's virtual file system, and
 * holds the plugin settings. One settings Properties is shared with the GUI panel: getSettings
 * pulls from the panel when it exists, and setSettings pushes into it. run acts only when enabled,
 * and only for a connect event whose callEvent post parameter names that event. It renames the
 * file to ".temp", streams it back to the original path with encryption switched on or off, and
 * reports the outcome through user_info's "eventResultText".
 */
package SyveTia;

import crushftp.handlers.Common;
import crushftp.server.ServerSession;
import crushftp.server.VFS_URL;

import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JPanel;

public class Start implements Serializable {
  
  /**
   * Starts empty, but run and msg read "enabled" and "debug" directly, so setSettings (for example
   * with getDefaults) must come before run.
   */
  Properties settings= new Properties();
  String version="1.0";
  GUI g=null;
  Properties miniUrlTracker = new Properties();
  /**
   * Cached from the most recent run call that carried it, so events without server_settings still
   * use the last fileEncryptionKey.
   */
  Properties server_settings = null;
  Common common_code = new Common();
  
  public Properties getDefaults(){
    Properties p=new Properties();
    p.put("enabled","false");
    p.put("debug","false");
    p.put("version",version);
    return p;
  }
  public void setSettings(Properties p)throws Exception{
    settings=p;
    if(g!=null){
      g.setSettings(settings);  
    }
  }
  public Properties getSettings(){
    if(g!=null){
      // The panel's values replace the stored settings entirely, so only enabled and debug
      // survive; version is added back below.
      settings=g.getSettings();
    }
    settings.put("version",version);
    return settings;
  }
  public JPanel getPrefsPanel(){
    if(g==null){
      g=new GUI();
    }
    // Reloading settings every time keeps a reused panel in step with the current values.
    g.setParent(this);
    g.setSettings(settings);
    return g;
  }
  /**
   * Returns null on every path; results go only into user_info.
   */
  public Object run(Properties info){
    if(!settings.getProperty("enabled").equalsIgnoreCase("true"))
      return null;
    if(info.containsKey("server_settings")){
    	server_settings = (Properties)info.get("server_settings");
    }
	Properties user_info = null;
    try{
      if(info.getProperty("action","").equals("event")){
    	  msg("Event called.");
          Vector items = (Vector)info.get("items");
          Properties user = (Properties)info.get("user");
          user_info = (Properties)info.get("user_info");
          Properties post_parameters = (Properties)user_info.get("post_parameters");
          Properties event = (Properties)info.get("event");
          msg("Post Parameters:" + post_parameters);
          // Only events whose user action list contains "(connect)" and that carry post parameters
          // are handled.
          if(event.getProperty("event_user_action_list").indexOf("(connect)")>=0 && post_parameters!=null){
          	msg("Event called for plugin:" + post_parameters.getProperty("callEvent", "") + " and our name is:" + event.getProperty("name"));
        	  if(post_parameters.getProperty("callEvent", "").equals(event.getProperty("name"))){
          		// Written before any work, so a status exists even when nothing below replaces it,
          		// as when pluginAction is neither encrypt nor decrypt.
          		user_info.put("eventResultText", "status:plugin_called\r\n");
        		  // plugin is being called.
        		  String pluginAction = post_parameters.getProperty("pluginAction");
        		  String filePath = post_parameters.getProperty("filePath");
        		  msg("pluginAction:" + pluginAction);
        		  msg("filePath:" + filePath);
        		  if(pluginAction.equalsIgnoreCase("decrypt") || pluginAction.equalsIgnoreCase("encrypt")){
        			  ServerSession the_user = (ServerSession)info.get("ServerSessionObject");
        			  msg("VFS Item (the_user):" + the_user);
        			  msg("VFS Item (uVFS):" + the_user.uVFS);
            		msg("VFS Item:" + the_user.uVFS.get_item(filePath));
        			  msg("VFS Item:" + the_user.uVFS.homes);
            		VFS_URL v = new VFS_URL(the_user.uVFS.get_item(filePath), the_user.uVFS);
        			  msg("User's VFS Home:" + the_user.uVFS.homes);
            		msg("Renaming original to " + filePath + ".temp");
        			  
        			  // The converted copy is written to filePath, so the original must move aside
        			  // first. If the rename reports failure, a failure status is set and no
        			  // copying happens.
        			  if(v.renameTo(new VFS_URL(the_user.uVFS.get_item_parent(filePath + ".temp"), the_user.uVFS))){
        				  // now open both the .temp file and the regular file, then convert.
                  v = new VFS_URL(the_user.uVFS.get_item(filePath + ".temp"), the_user.uVFS);
        				  // The reader gets encryption with the server key for both actions, but
        				  // the writer gets it only for encrypt, so decrypt writes plain bytes.
        				  v.setEncryption(true, server_settings.getProperty("fileEncryptionKey", ""));
                  v.getInputStream();
        				  VFS_URL v2 = new VFS_URL(the_user.uVFS.get_item_parent(filePath), the_user.uVFS);

                  if(pluginAction.equalsIgnoreCase("encrypt"))
                    v2.setEncryption(true, server_settings.getProperty("fileEncryptionKey", ""));
        				  
                v2.openForWrite(true, false);
        				  int bytes_read = 0;
        				  // read returns -1 at end of input, which ends the loop and is skipped by
        				  // the write guard.
        				  byte b[] = new byte[32768];
        				  msg("Converting...");
                  boolean first_read = true;
                  try{
                  while(bytes_read >= 0){
        					  bytes_read = v.read(b);
                    // Only the first chunk is checked. When encrypting input that starts with
                    // VFS_URL.encryptedNote, the writer is reopened without encryption, so the
                    // bytes are copied unchanged rather than encrypted twice.
                    if(first_read && bytes_read > 0 && pluginAction.equalsIgnoreCase("encrypt") && new String(b, 0, bytes_read).startsWith(VFS_URL.encryptedNote)){
                      msg("File already encrypted, disabling encryption.");
                      v2.close();
                      v2.setEncryption(false, "");
                      v2.openForWrite(true, true);
                    }
                    first_read = false;
                    if(bytes_read>=0)
        					    v2.write(b, 0, bytes_read);
        				  }
                  }finally{
        				  // Both streams are closed even if read or write throws, and the
        				  // exception then reaches the outer catch.
        				  v.close();
        				  v2.close();
                  }
                  
                  v2 = new VFS_URL(the_user.uVFS.get_item(filePath), the_user.uVFS);
                  v = new VFS_URL(the_user.uVFS.get_item(filePath + ".temp"), the_user.uVFS);
                  
                  // The temp file is deleted only when both files exist and are non-empty. For
                  // example, with a zero-length original both files stay, and the failure status
                  // below is set.
                  if(v.exists() && v.getFile().length()>0 && v2.exists() && v2.getFile().length()>0){
                    msg("Deleting " + filePath + ".temp.");
                    v.delete();
                    msg("Conversion complete.");
                    user_info.put("eventResultText", "status:converted " + filePath + "\r\n");
                    return null;
                  }
                  msg("Conversion failed.");
                  user_info.put("eventResultText", "status:conversion failed for " + filePath + "\r\n");
        			  }else{
                  user_info.put("eventResultText", "status:conversion failed for " + filePath + "\r\n");
        			  }
        		  }else{
            		msg("Renaming original to .temp failed.");
        		  }
        	  }
          }
      }
    }catch(Exception e){
    	// user_info is still null if the exception came before it was read, and then no status is
    	// written.
    	if(user_info!=null)
    		user_info.put("eventResultText", "status:ERROR:" + e.toString() + "\r\n");
    	msg(e);
    }
    	
    return null;
  }
  public String get(String key){
    return settings.getProperty(key);  
  }
  public void msg(String s){
    // A case-sensitive equals is used here, so "TRUE" enables the plugin in run but produces no
    // debug output.
    if(settings.getProperty("debug").equals("true"))
      Common.debug(0,"SyveTia:"+s);
  }
  public void msg(Exception e){
    if(settings.getProperty("debug").equals("true"))
      Common.debug(0, e);
  }
}
