/*
 * Draws a JButton with rounded corners. Its usual background and text are painted inside a rounded
 * clip, a gray rounded outline goes over them, and mouse hits are limited to the same shape. The
 * radius starts at 10 and is shared by painting and hit testing.
 */
package com.quaranix.encryption.guidesign;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;

public class RoundedButton extends JButton {
   private int radius = 10;

   public RoundedButton(String text) {
      super(text);
      setContentAreaFilled(true);
      setOpaque(true);
      setBorderPainted(false);
      setFocusPainted(false);
   }

   /**
    * Setzt den Abrundungsradius.
    */
   public void setRadius(int radius) {
      this.radius = radius;
   }

   @Override
   protected void paintComponent(Graphics g) {
      // Painting works on a copy of the graphics context, so the clip and the antialiasing hint do
      // not leak into other painting.
      Graphics2D g2 = (Graphics2D) g.create();
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      // Clip für abgerundete Ecken setzen
      Shape clip = new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), radius, radius);
      g2.setClip(clip);

      super.paintComponent(g2); // Zeichnet Hintergrund + Text

      g2.dispose();
   }

   @Override
   protected void paintBorder(Graphics g) {
      // Overriding paintBorder skips AbstractButton's isBorderPainted check, so this outline is
      // drawn even though the constructor turns border painting off.
      Graphics2D g2 = (Graphics2D) g.create();
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      g2.setColor(Color.GRAY); // Rand-Farbe
      g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, radius, radius);

      g2.dispose();
   }

   /**
    * damit der klick nur im gerundeten bereich funktioniert
    */
   @Override
   public boolean contains(int x, int y) {
      Shape shape = new RoundRectangle2D.Float(0, 0, getWidth() - 1, getHeight() - 1, radius, radius);
      return shape.contains(x, y);
   }
}
