// Stand-in for the host file server's virtual file system: a user's home folder on disk.
package crushftp.server;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

public class VFS {
  public Vector homes = new Vector();

  public VFS(File home) {
    homes.add(home);
  }

  // The item of the existing file at this virtual path, or null where there is none.
  public Properties get_item(String path) {
    Properties item = get_item_parent(path);
    return new File(item.getProperty("path")).exists() ? item : null;
  }

  // The item for this virtual path, whether or not the file exists yet.
  public Properties get_item_parent(String path) {
    Properties item = new Properties();
    item.put("path", new File((File) homes.get(0), path).getPath());
    return item;
  }
}
