/*
 * Builds a non-modal dialog, centred on its parent frame, whose only content is a localized italic
 * placeholder label on a light grey panel.
 */
package com.quaranix.encryption.guidesign;

import com.quaranix.encryption.util.Localizer;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class DqsDepseudonymisierungWindow extends JDialog
{
    public DqsDepseudonymisierungWindow(java.awt.Frame parentFrame)
    {
        super(parentFrame);

        // Non-modal, so the parent frame stays usable while the dialog is open.
        setModal(false);
        setTitle(Localizer.t("dqs.depseudo.title"));
        setSize(860, 540);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Runs after setSize so the centring uses the final 860x540 size.
        setLocationRelativeTo(parentFrame);

        JPanel contentPanel = new JPanel(new java.awt.BorderLayout());
        contentPanel.setBackground(new java.awt.Color(246, 248, 250));

        JLabel placeholderLabel = new JLabel(Localizer.t("dqs.depseudo.placeholder"));
        placeholderLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.ITALIC, 13));
        placeholderLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // CENTER lets the label fill the panel, so its centre alignment centres the text.
        contentPanel.add(placeholderLabel, java.awt.BorderLayout.CENTER);
        setContentPane(contentPanel);
    }
}
