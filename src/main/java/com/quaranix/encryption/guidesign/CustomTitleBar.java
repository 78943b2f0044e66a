/*
 * Stands in for the native window decoration with a panel. The left side shows the logo scaled to
 * 20 x 20 and the title, and the right side has minimize and close buttons wired to the given
 * JFrame. A single mouse adapter moves the frame while the bar is dragged. The only state is the
 * pair of drag offsets, which a press records and every later drag event reads.
 */
package com.quaranix.encryption.guidesign;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * Eigener Titelbalken für das Fenster ohne Standard-Dekoration:
 * Logo, Titel, Minimieren und Schließen; Ziehen verschiebt das Fenster
 * */
public class CustomTitleBar extends JPanel {

   /**
    * Distance from the window's top-left corner to the pointer at the moment of the press, in
    * screen pixels. Example: a press at screen (500, 300) with the frame at (400, 250) stores
    * (100, 50). A drag to (600, 320) then moves the frame to (500, 270), so the window keeps its
    * position relative to the pointer.
    */
   private int dragOffsetX;
   private int dragOffsetY;

   public CustomTitleBar(JFrame frame, String title, Color background, Image logo) {
      super(new BorderLayout());
      setBackground(background);

      JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 8));
      leftPanel.setOpaque(false);

      // The logo is scaled to 20 x 20 whatever its source size.
      JLabel logoLabel = new JLabel(new ImageIcon(logo.getScaledInstance(20, 20, Image.SCALE_SMOOTH)));
      leftPanel.add(logoLabel);

      JLabel titleLabel = new JLabel(title);
      titleLabel.setForeground(Color.WHITE);
      titleLabel.setFont(new Font("Segoe UI", Font.BOLD, 13));
      leftPanel.add(titleLabel);

      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
      buttonPanel.setOpaque(false);

      // The third argument is the button's hover or highlight colour: teal for minimize and red
      // for close. The first colour matches the bar background.
      TitleBarButton minimizeButton = new TitleBarButton("_", background, new Color(29, 100, 96));
      minimizeButton.setFont(new Font("Segoe UI", Font.BOLD, 13));
      // ICONIFIED minimizes the window to the task bar.
      minimizeButton.addActionListener(e -> frame.setState(JFrame.ICONIFIED));
      buttonPanel.add(minimizeButton);

      TitleBarButton closeButton = new TitleBarButton("X", background, new Color(232, 17, 35));
      closeButton.setFont(new Font("Segoe UI", Font.BOLD, 13));
      // Schließen über das Fensterereignis, damit EXIT_ON_CLOSE greift
      closeButton.addActionListener(e -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
      buttonPanel.add(closeButton);

      add(leftPanel, BorderLayout.WEST);
      add(buttonPanel, BorderLayout.EAST);

      // Fenster durch Ziehen des Titelbalkens verschieben
      MouseAdapter dragListener = new MouseAdapter() {
         @Override
         public void mousePressed(MouseEvent e) {
            dragOffsetX = e.getXOnScreen() - frame.getX();
            dragOffsetY = e.getYOnScreen() - frame.getY();
         }

         @Override
         public void mouseDragged(MouseEvent e) {
            frame.setLocation(e.getXOnScreen() - dragOffsetX, e.getYOnScreen() - dragOffsetY);
         }
      };
      // Both registrations are needed because the press arrives through MouseListener and the drag
      // through MouseMotionListener. Without the first, the offsets would stay 0 and the window
      // would jump to the pointer.
      addMouseListener(dragListener);
      addMouseMotionListener(dragListener);
   }
}
