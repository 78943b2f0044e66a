/*
 * Draws a JButton as a rounded shape with a gray outline, filled with its background colour and
 * slightly lighter while the mouse is over an enabled button, and accepts clicks only inside that
 * shape. A mouse listener keeps the hovered flag current and repaints, and paint reads that flag
 * on every pass.
 */
package com.quaranix.encryption.guidesign;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;

public class RoundedButtonImprv extends JButton {
   private final int radius = 10;
   private boolean hovered = false;

   public RoundedButtonImprv(String text) {
      super(text);
      // Opacity and content fill are off, so the standard button painting adds only text and icon
      // on top of the shape drawn in paint.
      setOpaque(false);
      setContentAreaFilled(false);
      setBorderPainted(false);
      setFocusPainted(false);

      addMouseListener(new MouseAdapter() {
         @Override
         public void mouseEntered(MouseEvent e) {
            hovered = true;
            repaint();
         }

         @Override
         public void mouseExited(MouseEvent e) {
            hovered = false;
            repaint();
         }
      });
   }

   @Override
   public void paint(Graphics g) {
      Graphics2D g2 = (Graphics2D) g.create();
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      // Setze Hintergrundfarbe – bei Hover leicht heller
      Color bg = getBackground();
      if (hovered && isEnabled()) {
         bg = adjustBrightness(bg, 1.05f); // leicht aufhellen
      }
      g2.setColor(bg);
      g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, radius, radius);

      // Rand
      g2.setColor(Color.GRAY);
      g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, radius, radius);

      // The standard painting runs last, so the text lands above the filled shape and outline.
      super.paint(g2);
      g2.dispose();
   }

   /**
    * Scales each channel by the factor, rounds it and clamps it at 255, keeping alpha. At 1.05 the
    * colour (29, 100, 96) becomes (30, 105, 101), while (246, 248, 250) clamps to white.
    */
   private Color adjustBrightness(Color color, float factor) {
      int r = Math.min(255, Math.round(color.getRed() * factor));
      int g = Math.min(255, Math.round(color.getGreen() * factor));
      int b = Math.min(255, Math.round(color.getBlue() * factor));
      return new Color(r, g, b, color.getAlpha());
   }

   @Override
   public boolean contains(int x, int y) {
      Shape shape = new RoundRectangle2D.Float(0, 0, getWidth() - 1, getHeight() - 1, radius, radius);
      return shape.contains(x, y);
   }
}
