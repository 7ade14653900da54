package com.ralvaria.rdsa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Modal login dialog that asks the operator for domain, user and password.
 * After showModal returns, the entered values are in the public fields.
 */
public class AuthDlgWindow {

    public String domainName = "";
    public String userName = "";
    public String password = "";
    /**
     * Set when the operator asks to save these credentials.
     */
    public boolean store = false;

    private JDialog dialog;
    private JTextField domainField;
    private JTextField userField;
    private JPasswordField passwordField;
    private JCheckBox storeBox;
    private JLabel errorLabel;
    private boolean canceled = true;

    /**
     * Builds the dialog for the given server.
     * @param dasName node providing the service, ip or name
     */
    public void init(String dasName) {
        dialog = new JDialog((java.awt.Frame) null, "Login to " + dasName, true);
        dialog.setName("AuthDlgWindow");
        dialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                canceled = true;
            }
        });

        domainField = field(new JTextField(20), "domain");
        userField = field(new JTextField(20), "user");
        passwordField = field(new JPasswordField(20), "password");
        storeBox = field(new JCheckBox("Save these credentials"), "store");
        errorLabel = field(new JLabel(" "), "error");
        errorLabel.setForeground(Color.RED);

        JPanel fields = new JPanel(new GridLayout(0, 2, 6, 6));
        fields.add(new JLabel("Data access server:"));
        fields.add(new JLabel(dasName));
        fields.add(new JLabel("Domain:"));
        fields.add(domainField);
        fields.add(new JLabel("User name:"));
        fields.add(userField);
        fields.add(new JLabel("Password:"));
        fields.add(passwordField);
        fields.add(new JLabel(""));
        fields.add(storeBox);

        JButton ok = field(new JButton("OK"), "ok");
        ok.addActionListener(e -> close(false));
        JButton cancel = field(new JButton("Cancel"), "cancel");
        cancel.addActionListener(e -> close(true));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(errorLabel, BorderLayout.NORTH);
        content.add(fields, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
    }

    private static <T extends java.awt.Component> T field(T component, String name) {
        component.setName(name);
        return component;
    }

    private void close(boolean cancel) {
        canceled = cancel;
        dialog.setVisible(false);
    }

    /**
     * Shows why the operator is asked again, such as the server's error.
     * @param text the message
     */
    public void showErrorMessage(String text) {
        // wrapped, so that a long server reason does not widen the dialog off the screen
        errorLabel.setText("<html><p style='width:300px'>"
                + text.replace("&", "&amp;").replace("<", "&lt;") + "</p></html>");
        dialog.pack();
    }

    /**
     * Shows the dialog and waits until it is closed.
     * @return true when the operator cancelled
     */
    public boolean showModal() {
        canceled = true;
        dialog.setVisible(true);
        domainName = domainField.getText().trim();
        userName = userField.getText().trim();
        password = new String(passwordField.getPassword());
        store = storeBox.isSelected();
        return canceled;
    }

    public void dispose() {
        dialog.dispose();
    }
}
