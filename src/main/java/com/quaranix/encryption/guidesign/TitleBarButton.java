/*
 * Provides a fixed 46 by 36 title-bar button that fills its whole area with one colour when idle
 * and another while hovered, then lets the standard button painting draw its white text on top.
 * The mouse listener marks hover by switching the opaque flag, and paintComponent reads that flag
 * together with the model's rollover state.
 */
package com.quaranix.encryption.guidesign;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

public class TitleBarButton extends JButton {

   private Color hoverColor;
   private Color normalColor;

   public TitleBarButton(String text, Color normalColor, Color hoverColor) {
      super(text);
      this.normalColor = normalColor;
      this.hoverColor = hoverColor;
      // Preferred, minimum and maximum sizes are all equal, so layouts can neither stretch nor
      // shrink the button.
      setPreferredSize(new Dimension(46, 36));
      setMinimumSize(new Dimension(46, 36));
      setMaximumSize(new Dimension(46, 36));
      setContentAreaFilled(false);
      setBorderPainted(false);
      setFocusPainted(false);
      setForeground(Color.WHITE);
      setOpaque(false);

      addMouseListener(new MouseAdapter() {
         @Override
         public void mouseEntered(MouseEvent evt) {
            setOpaque(true);
            repaint();
         }

         @Override
         public void mouseExited(MouseEvent evt) {
            setOpaque(false);
            repaint();
         }
      });
   }

   @Override
   protected void paintComponent(Graphics g) {

      // Either signal selects the hover colour. Both branches fill the full rectangle before the
      // label is drawn.
      if (getModel().isRollover() || isOpaque()) {
         g.setColor(hoverColor);
         g.fillRect(0, 0, getWidth(), getHeight());
      } else {
         g.setColor(normalColor);
         g.fillRect(0, 0, getWidth(), getHeight());
      }

      super.paintComponent(g);
   }

}//End TitleBarButton
