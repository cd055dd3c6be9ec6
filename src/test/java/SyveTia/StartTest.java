/*
 * JUnit tests drive the Start plug-in through PluginHost.fire against a temporary home folder,
 * then check the eventResultText that the plug-in puts into user_info and the bytes left on disk.
 * Each run builds a fresh plug-in from its defaults with only "enabled" changed. Test files are
 * written with java.nio before firing and read back afterwards.
 */
package SyveTia;

import static org.junit.Assert.*;

import crushftp.server.PluginHost;
import crushftp.server.VFS_URL;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartTest {
  /**
   * Each test gets a new empty folder, deleted afterwards, which serves as the user's home, so a
   * virtual path such as "/notes.txt" lands inside it.
   */
  @Rule
  public TemporaryFolder home = new TemporaryFolder();

  /**
   * The flag is a string, as settings are Properties; setSettings applies the altered defaults.
   */
  Start plugin(String enabled) throws Exception {
    Start plugin = new Start();
    Properties p = plugin.getDefaults();
    p.put("enabled", enabled);
    plugin.setSettings(p);
    return plugin;
  }

  Properties run(Start plugin, String callEvent, String action, String path, String key) {
    // The key becomes the server setting fileEncryptionKey.
    return PluginHost.fire(plugin, home.getRoot(), callEvent, action, path, key);
  }

  byte[] file(String name) throws Exception {
    return Files.readAllBytes(new File(home.getRoot(), name).toPath());
  }

  @Test
  public void encryptsAFile() throws Exception {
    Files.write(new File(home.getRoot(), "notes.txt").toPath(), "my secret notes".getBytes());
    Properties user_info = run(plugin("true"), "SecurityEvent", "encrypt", "/notes.txt", "k1");
    assertEquals("status:converted /notes.txt\r\n", user_info.getProperty("eventResultText"));
    // ISO-8859-1 maps each byte to exactly one char, so startsWith can test the note's prefix on
    // arbitrary ciphertext.
    String text = new String(file("notes.txt"), "ISO-8859-1");
    assertTrue(text.startsWith(VFS_URL.encryptedNote));
    assertFalse(text.contains("secret"));
    // No leftover "notes.txt.temp" may remain after a conversion.
    assertFalse(new File(home.getRoot(), "notes.txt.temp").exists());
    // A zero-byte file is expected to fail rather than convert.
    Files.write(new File(home.getRoot(), "empty.txt").toPath(), new byte[0]);
    user_info = run(plugin("true"), "SecurityEvent", "encrypt", "/empty.txt", "k1");
    assertEquals("status:conversion failed for /empty.txt\r\n", user_info.getProperty("eventResultText"));
  }

  @Test
  public void decryptsAFileToItsExactBytes() throws Exception {
    byte[] plain = new byte[40000];
    // The fixed seed makes the 40000 bytes the same on every run.
    new Random(1).nextBytes(plain);
    Files.write(new File(home.getRoot(), "data.bin").toPath(), plain);
    Start plugin = plugin("true");
    run(plugin, "SecurityEvent", "encrypt", "/data.bin", "k1");
    assertFalse(Arrays.equals(plain, file("data.bin")));
    Properties user_info = run(plugin, "SecurityEvent", "decrypt", "/data.bin", "k1");
    assertEquals("status:converted /data.bin\r\n", user_info.getProperty("eventResultText"));
    assertArrayEquals(plain, file("data.bin"));
  }

  @Test
  public void prefsPanelHandsBackTheSettings() throws Exception {
    Start plugin = plugin("true");
    JPanel panel = plugin.getPrefsPanel();
    ((JCheckBox) panel.getComponent(2)).setSelected(true);
    // Ticking the checkbox at index 2 should come back as debug=true.
    Properties settings = plugin.getSettings();
    assertEquals("true", settings.getProperty("enabled"));
    assertEquals("true", settings.getProperty("debug"));
    assertEquals("1.0", settings.getProperty("version"));
  }

  @Test
  public void fileEncryptedUnderAnotherKeyStaysAsItWas() throws Exception {
    Files.write(new File(home.getRoot(), "a.txt").toPath(), "text".getBytes());
    run(plugin("true"), "SecurityEvent", "encrypt", "/a.txt", "k1");
    byte[] encrypted = file("a.txt");
    // The second run, under k2, must leave the k1 bytes untouched.
    run(plugin("true"), "SecurityEvent", "encrypt", "/a.txt", "k2");
    assertArrayEquals(encrypted, file("a.txt"));
  }

  @Test
  public void disabledPluginOrAnotherEventLeavesTheFile() throws Exception {
    Files.write(new File(home.getRoot(), "a.txt").toPath(), "text".getBytes());
    // Whether the plug-in is disabled or the callEvent differs, no result text is set, so get
    // returns null.
    assertNull(run(plugin("false"), "SecurityEvent", "encrypt", "/a.txt", "k1").get("eventResultText"));
    assertNull(run(plugin("true"), "OtherEvent", "encrypt", "/a.txt", "k1").get("eventResultText"));
    assertEquals("text", new String(file("a.txt")));
  }

  @Test
  public void missingFileIsAnError() throws Exception {
    String result = run(plugin("true"), "SecurityEvent", "encrypt", "/none.txt", "k1").getProperty("eventResultText");
    // The result is passed as the failure message so that a mismatch shows the actual text.
    assertTrue(result, result.startsWith("status:ERROR:"));
  }
}
