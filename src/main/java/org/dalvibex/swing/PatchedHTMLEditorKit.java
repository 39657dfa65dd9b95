package org.dalvibex.swing;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLEditorKit;

/**
 * The HTML editor kit used by the program's HTML panes (help pages and
 * the like).  Call registerMe() before creating the panes, so that
 * editor panes showing "text/html" are given this kit.
 */
public class PatchedHTMLEditorKit extends HTMLEditorKit
{
	public static void registerMe() {
		JEditorPane.registerEditorKitForContentType("text/html",
				PatchedHTMLEditorKit.class.getName(),
				PatchedHTMLEditorKit.class.getClassLoader());
	}
}
