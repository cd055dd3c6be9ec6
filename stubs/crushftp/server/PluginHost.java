// Plays the host file server's part, to try the plug-in: loads SyveTia.Start, shows its
// preferences with --prefs, fires its event on a file of a home folder and prints the result.
package crushftp.server;

import SyveTia.Start;
import java.io.File;
import java.util.Properties;
import java.util.Vector;
import javax.swing.JFrame;

public class PluginHost {
  public static void main(String[] args) throws Exception {
    int a = args.length > 0 && args[0].equals("--prefs") ? 1 : 0;
    if (args.length != a + 4) {
      System.out.println("usage: PluginHost [--prefs] <home-folder> <encrypt|decrypt> <path> <key>");
      return;
    }
    Start plugin = new Start();
    Properties defaults = plugin.getDefaults();
    defaults.put("enabled", "true");
    plugin.setSettings(defaults);
    if (a == 1) {
      JFrame frame = new JFrame("Security preferences");
      frame.add(plugin.getPrefsPanel());
      frame.setSize(600, 400);
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      frame.setVisible(true);
      while (frame.isDisplayable())
        Thread.sleep(200);
      plugin.setSettings(plugin.getSettings());
    }
    Properties user_info = fire(plugin, new File(args[a]), "SecurityEvent", args[a + 1], args[a + 2], args[a + 3]);
    System.out.println(user_info.getProperty("eventResultText"));
  }

  // Fires the connect event on the home folder's file as the host builds it; gives back user_info.
  public static Properties fire(Start plugin, File home, String callEvent, String action, String path, String key) {
    Properties event = new Properties();
    event.put("name", "SecurityEvent");
    event.put("event_user_action_list", "(connect)");
    Properties post_parameters = new Properties();
    post_parameters.put("callEvent", callEvent);
    post_parameters.put("pluginAction", action);
    post_parameters.put("filePath", path);
    Properties user_info = new Properties();
    user_info.put("post_parameters", post_parameters);
    ServerSession session = new ServerSession();
    session.uVFS = new VFS(home);
    Properties server_settings = new Properties();
    server_settings.put("fileEncryptionKey", key);
    Properties info = new Properties();
    info.put("action", "event");
    info.put("event", event);
    info.put("items", new Vector());
    info.put("user", new Properties());
    info.put("user_info", user_info);
    info.put("ServerSessionObject", session);
    info.put("server_settings", server_settings);
    plugin.run(info);
    return user_info;
  }
}
