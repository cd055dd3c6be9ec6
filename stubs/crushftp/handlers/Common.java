// Stand-in for the host file server's Common: only the members the plug-in calls.
package crushftp.handlers;

public class Common {
  public static void debug(int level, String s) {
    System.out.println(s);
  }

  public static void debug(int level, Exception e) {
    e.printStackTrace();
  }
}
