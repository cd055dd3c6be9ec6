/*
 * A Swing preferences panel with two absolutely positioned checkboxes, "Enabled" and "Debug",
 * above an etched-border panel. getSettings turns the checkbox states into "true"/"false" strings
 * under the keys "enabled" and "debug", and setSettings reads the same keys back. Start creates
 * this panel lazily and pushes its stored settings into it.
 */
package SyveTia;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class GUI extends JPanel {
  /**
   * Construct the panel
   */
  public GUI() {
    try {
      // Any exception from building the components is printed, and the panel is left partly built.
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  Object parent = null;
  private JPanel jPanel1 = new JPanel();
  private JCheckBox enabled_cb = new JCheckBox();
  private JCheckBox debug_cb = new JCheckBox();

  public void setParent(Object p) {
    this.parent = p;
  }

  // Component initialization
  void jbInit() throws Exception {
    // With a null layout each setBounds gives an exact pixel position, so the checkboxes sit in
    // the 38-pixel strip above jPanel1.
    this.setLayout(null);
    jPanel1.setBorder(BorderFactory.createEtchedBorder());
    jPanel1.setBounds(new Rectangle(3, 38, 583, 334));
    jPanel1.setLayout(null);
    enabled_cb.setFont(new Font("Arial", Font.PLAIN, 12));
    enabled_cb.setText("Enabled");
    enabled_cb.setBounds(new Rectangle(6, 6, 100, 22));
    debug_cb.setBounds(new Rectangle(122, 6, 100, 22));
    debug_cb.setFont(new Font("Arial", Font.PLAIN, 12));
    debug_cb.setText("Debug");
    this.add(jPanel1, null);
    this.add(enabled_cb, null);
    this.add(debug_cb, null);
  }

  public Properties getSettings() {
    Properties p = new Properties();
    p.put("enabled", String.valueOf(enabled_cb.isSelected()));
    p.put("debug", String.valueOf(debug_cb.isSelected()));
    return p;
  }

  public void setSettings(Properties p) {
    // equalsIgnoreCase makes "TRUE" select a box too. Both keys must be present, because
    // getProperty returns null for a missing key.
    enabled_cb.setSelected(p.getProperty("enabled").equalsIgnoreCase("true"));
    debug_cb.setSelected(p.getProperty("debug").equalsIgnoreCase("true"));
  }

}
