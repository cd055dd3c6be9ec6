// Stand-in for the host file server's user session: only the user's virtual file system.
package crushftp.server;

public class ServerSession {
  public VFS uVFS;
}
