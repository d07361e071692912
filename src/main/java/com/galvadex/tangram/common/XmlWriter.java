/*
 * Writes indented XML in one forward pass. element pushes a name and leaves its start tag open,
 * attribute appends to that open tag, and pop either self-closes it or writes an end tag. The name
 * stack and the open flag are shared by all three, so every element needs a matching pop, in
 * nesting order.
 */
package com.galvadex.tangram.common;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Streams XML elements to a Writer. element opens a tag, attribute adds to the tag just opened,
 * pop closes the innermost element ("/>" when it got no children).
 */
public class XmlWriter {
	private final Writer writer;
	private final List<String> stack = new ArrayList<String>();
	/**
	 * True while the last start tag still lacks its closing bracket; attributes belong only in
	 * that state.
	 */
	private boolean open;

	public XmlWriter(Writer writer) {
		this.writer = writer;
	}

	public XmlWriter element(String name) throws IOException {
		// A child first closes its parent's start tag, which is why the parent later gets a full
		// end tag instead of "/>".
		if (open) {
			writer.write(">\n");
		}
		indent();
		writer.write("<" + name);
		stack.add(name);
		open = true;
		return this;
	}

	public XmlWriter attribute(String name, Object value) throws IOException {
		// The ampersand is escaped first so the entities added after it are not escaped twice; a
		// null value writes the text null.
		String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
		writer.write(" " + name + "=\"" + text + "\"");
		return this;
	}

	public XmlWriter pop() throws IOException {
		// The name is removed before indent, so the end tag gets the parent's depth; pop on an
		// empty stack throws IndexOutOfBoundsException.
		String name = stack.remove(stack.size() - 1);
		if (open) {
			writer.write("/>\n");
			open = false;
		} else {
			indent();
			writer.write("</" + name + ">\n");
		}
		return this;
	}

	private void indent() throws IOException {
		for (int i = 0; i < stack.size(); i++) {
			writer.write("\t");
		}
	}
}
