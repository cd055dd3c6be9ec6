// Stand-in for the host file server's VFS_URL: a file of the user's virtual file system,
// read and written with the JDK, encrypted with AES/GCM under the SHA-256 of the key.
package crushftp.server;

import java.io.*;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Properties;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class VFS_URL {
  public static String encryptedNote = "ENCRYPTED-FILE:";
  File file;
  String key = null;
  InputStream in = null;
  OutputStream out = null;

  public VFS_URL(Properties item, VFS vfs) {
    file = new File(item.getProperty("path"));
  }

  public boolean renameTo(VFS_URL to) {
    return file.renameTo(to.file);
  }

  public void setEncryption(boolean on, String key) {
    this.key = on ? key : null;
  }

  // The plain content where the key opens the file, its raw bytes otherwise.
  public InputStream getInputStream() throws IOException {
    byte[] data = Files.readAllBytes(file.toPath());
    int start = encryptedNote.length() + 12;
    if (key != null && new String(data, "ISO-8859-1").startsWith(encryptedNote)) {
      try {
        data = cipher(Cipher.DECRYPT_MODE, Arrays.copyOfRange(data, start - 12, start)).doFinal(data, start, data.length - start);
      } catch (Exception e) {
        // another key, or not ours: the raw bytes
      }
    }
    in = new ByteArrayInputStream(data);
    return in;
  }

  public int read(byte[] b) throws IOException {
    return in.read(b);
  }

  public void openForWrite(boolean truncate, boolean binary) throws Exception {
    out = new FileOutputStream(file);
    if (key != null) {
      byte[] iv = new byte[12];
      new SecureRandom().nextBytes(iv);
      out.write(encryptedNote.getBytes("ISO-8859-1"));
      out.write(iv);
      out = new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, iv));
    }
  }

  public void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
  }

  public void close() throws IOException {
    if (in != null) in.close();
    if (out != null) out.close();
    in = null;
    out = null;
  }

  public boolean exists() {
    return file.exists();
  }

  public File getFile() {
    return file;
  }

  public boolean delete() {
    return file.delete();
  }

  Cipher cipher(int mode, byte[] iv) throws Exception {
    byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
    Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
    c.init(mode, new SecretKeySpec(k, "AES"), new GCMParameterSpec(128, iv));
    return c;
  }
}
