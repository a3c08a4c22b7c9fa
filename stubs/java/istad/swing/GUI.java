/*
 * Small replacement for the outside library istad (istad.swing.GUI): only the members this
 * program calls.
 */
package istad.swing;

import istad.swing.jtable.CheckEditor;
import istad.swing.jtable.ComboEditor;
import istad.swing.jtable.ComboEditorListener;
import istad.swing.jtable.PasswordEditor;
import istad.swing.jtable.TextEditor;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import norian.swing.Position;

public class GUI
{
	/**
	 * The JDialog holding cmp (cmp itself when it is one), or null.
	 */
	public static JDialog locateJDialog(Component cmp)
	{
		return cmp instanceof JDialog ? (JDialog)cmp : (JDialog)SwingUtilities.getAncestorOfClass(JDialog.class, cmp);
	}

	/**
	 * The JFrame holding cmp (cmp itself when it is one), or null.
	 */
	public static JFrame locateJFrame(Component cmp)
	{
		return cmp instanceof JFrame ? (JFrame)cmp : (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, cmp);
	}

	public static void centerWindowOnWindow(Window w, Component over)
	{
		Position.centerWindowOnWindow(w, over);
	}

	public static void centerWindowOnScreen(Window w)
	{
		Position.centerWindowOnScreen(w);
	}

	/**
	 * For each editor class the model's getColumnClass returns, installs that editor and a
	 * renderer: CheckEditor a check box, TextEditor and ComboEditor the text, PasswordEditor
	 * bullets. ComboEditor takes its items from the model, which must be a ComboEditorListener.
	 */
	public static void addEditors(JTable table, TableModel model)
	{
		for (int nCol = 0; nCol < model.getColumnCount(); nCol++)
		{
			Class<?> cls = model.getColumnClass(nCol);
			if (cls == CheckEditor.class)
			{
				table.setDefaultEditor(cls, new CheckEditor());
				table.setDefaultRenderer(cls, table.getDefaultRenderer(Boolean.class));
			}
			else if (cls == TextEditor.class)
			{
				table.setDefaultEditor(cls, new TextEditor());
				table.setDefaultRenderer(cls, new DefaultTableCellRenderer());
			}
			else if (cls == ComboEditor.class)
			{
				table.setDefaultEditor(cls, new ComboEditor((ComboEditorListener)model));
				table.setDefaultRenderer(cls, new DefaultTableCellRenderer());
			}
			else if (cls == PasswordEditor.class)
			{
				table.setDefaultEditor(cls, new PasswordEditor());
				table.setDefaultRenderer(cls, new DefaultTableCellRenderer()
				{
					protected void setValue(Object value)
					{
						super.setValue(value == null ? "" : "\u2022".repeat(value.toString().length()));
					}
				});
			}
		}
	}
}
