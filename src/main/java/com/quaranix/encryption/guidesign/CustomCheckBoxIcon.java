/*
 * Paints a fixed 16 x 16 checkbox: a white rounded square with a dark outline and, when the icon
 * is constructed as selected, a tick made of two line segments. The selection state is fixed per
 * instance, so a checked look and an unchecked look need two icons.
 */
package com.quaranix.encryption.guidesign;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

public class CustomCheckBoxIcon implements Icon {

   private static final int SIZE = 16;
   private final boolean selected;

   public CustomCheckBoxIcon() {
      this(false);
   }

   public CustomCheckBoxIcon(boolean selected) {
      this.selected = selected;
   }

   @Override
   public void paintIcon(Component c, Graphics g, int x, int y) {
      // Draws on a copy of the Graphics, so the antialiasing hint and the 2 px stroke do not carry
      // over to the caller; the copy is disposed at the end.
      Graphics2D g2 = (Graphics2D) g.create();
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setColor(Color.WHITE);
      // A width and height of SIZE - 1 keep the outline inside the 16 pixels: x to x + 15 is 16
      // pixels.
      g2.fillRoundRect(x, y, SIZE - 1, SIZE - 1, 4, 4);
      g2.setColor(new Color(5, 51, 52));
      g2.drawRoundRect(x, y, SIZE - 1, SIZE - 1, 4, 4);
      if (selected) {
         // Haken zeichnen
         g2.setStroke(new BasicStroke(2f));
         g2.drawLine(x + 3, y + 8, x + 6, y + 11);
         g2.drawLine(x + 6, y + 11, x + 12, y + 4);
      }
      g2.dispose();
   }

   @Override
   public int getIconWidth() {
      return SIZE;
   }

   @Override
   public int getIconHeight() {
      return SIZE;
   }
}
