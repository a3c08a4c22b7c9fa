/*
 * Small replacement for the outside library istad (istad.swing.LabeledFileSelectorField): only
 * the members this program calls.
 */
package istad.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A caption, a text field holding a path and a "..." button that chooses it with a JFileChooser.
 */
public class LabeledFileSelectorField extends JPanel
{
	JLabel lblCaption;
	JTextField tfValue;
	JButton cmdSelect;
	int nSelectionType = JFileChooser.FILES_ONLY;

	public LabeledFileSelectorField()
	{
		initComponents();
	}

	public void setCaption(String str)
	{
		lblCaption.setText(str);
	}

	public void setValue(String str)
	{
		tfValue.setText(str);
	}

	public String getValue()
	{
		return tfValue.getText();
	}

	/**
	 * JFileChooser.FILES_ONLY, DIRECTORIES_ONLY or FILES_AND_DIRECTORIES.
	 */
	public void setSelectionType(int n)
	{
		nSelectionType = n;
	}

	void cmdSelectActionPerformed(ActionEvent evt)
	{
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(nSelectionType);
		if (!tfValue.getText().isBlank())
		{
			fc.setSelectedFile(new java.io.File(tfValue.getText()));
		}
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null)
		{
			tfValue.setText(fc.getSelectedFile().getAbsolutePath());
		}
	}

	private void initComponents()
	{
		lblCaption = new JLabel();
		tfValue = new JTextField(30);
		cmdSelect = new JButton();
		setLayout(new BorderLayout(5, 0));
		cmdSelect.setText("...");
		cmdSelect.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				cmdSelectActionPerformed(evt);
			}
		});
		add(lblCaption, BorderLayout.WEST);
		add(tfValue, BorderLayout.CENTER);
		add(cmdSelect, BorderLayout.EAST);
	}
}
