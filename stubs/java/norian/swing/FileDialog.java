/*
 * Small replacement for the outside library norian (norian.swing.FileDialog): only the members
 * this program calls.
 */
package norian.swing;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Open and save dialogs filtered to some extensions.
 */
public class FileDialog
{
	/**
	 * The chosen file, or null.
	 */
	public static File selectFileWithExtension(Component cmp, String strTitle, String strDescription, String[] astrExtensions)
	{
		JFileChooser fc = create(strTitle, strDescription, astrExtensions);
		return fc.showOpenDialog(cmp) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
	}

	/**
	 * Save dialog proposing strDefaultName; the chosen file, or null.
	 */
	public static File newFileWithExtension(Component cmp, String strTitle, String strDescription, String strDefaultName, String[] astrExtensions)
	{
		JFileChooser fc = create(strTitle, strDescription, astrExtensions);
		fc.setSelectedFile(new File(fc.getCurrentDirectory(), strDefaultName));
		return fc.showSaveDialog(cmp) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
	}

	static JFileChooser create(String strTitle, String strDescription, String[] astrExtensions)
	{
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(strTitle);
		fc.setFileFilter(new FileNameExtensionFilter(strDescription, astrExtensions));
		return fc;
	}
}
