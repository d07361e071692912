/*
 * SAX handler that builds a list of ShapesData from XML. An opening shapes element creates a new
 * current ShapesData from its id, child and divisor attributes. Each shape element inside it adds
 * a Shape, and the closing shapes element appends the current object to the result list. Callers
 * read the result with getShapesData after parsing.
 */
package com.galvadex.tangram.board;

import com.galvadex.tangram.App;
import com.galvadex.tangram.common.Shape;
import com.galvadex.tangram.common.ShapesData;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ShapesDataHandler extends DefaultHandler {
	/**
	 * Holds results in the order their closing elements occur; getShapesData returns this same
	 * list, not a copy.
	 */
	List<ShapesData> datas = new ArrayList<ShapesData>();
	/**
	 * The ShapesData being filled; it is replaced at each opening shapes element and is never
	 * reset to null.
	 */
	private ShapesData shapes;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		// Elements are matched on localName, so the parser must be namespace-aware; otherwise SAX
		// may pass an empty localName and nothing would match.
		if (localName.equals(App.ELEM_SHAPES)) {
			if (shapes != null) {
				datas.add(shapes);
			}
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		if (localName.equals(App.ELEM_SHAPES)) {
			
			// id and divisor are required: a missing attribute gives index -1, getValue(-1)
			// returns null, and parsing null throws.
			int index = attributes.getIndex(App.ATTR_SHAPES_ID);
			String value = attributes.getValue(index);
			int id = Integer.parseInt(value);
			
			index = attributes.getIndex(App.ATTR_SHAPES_CHILD);
			// child is optional and defaults to 0 when the attribute is absent.
			value = "0";
			if (index != -1) {
				value = attributes.getValue(index);
			}
			int child = Integer.parseInt(value);
			
			index = attributes.getIndex(App.ATTR_SHAPES_DIVISOR);
			value = attributes.getValue(index);
			float divisor = Float.parseFloat(value);
			
			shapes = new ShapesData(id, child, divisor);
			
		} else if (localName.equals(App.ELEM_SHAPE)) {
			
			// A shape element must sit inside a shapes element, because it is added to the current
			// shapes object.
			int index = attributes.getIndex(App.ATTR_SHAPE_INDEX);
			String value = attributes.getValue(index);
			int tag = Integer.parseInt(value);
			
			index = attributes.getIndex(App.ATTR_SHAPE_SAPID);
			value = attributes.getValue(index);
			int sapid = Integer.parseInt(value);
			
			index = attributes.getIndex(App.ATTR_SHAPE_ANGLE);
			value = attributes.getValue(index);
			float angle = Float.parseFloat(value);
			
			index = attributes.getIndex(App.ATTR_SHAPE_FLIP);
			value = attributes.getValue(index);
			int flip = Integer.parseInt(value);
			
			index = attributes.getIndex(App.ATTR_SHAPE_ORIGIN_X);
			value = attributes.getValue(index);
			float x = Float.parseFloat(value);
			
			index = attributes.getIndex(App.ATTR_SHAPE_ORIGIN_Y);
			value = attributes.getValue(index);
			float y = Float.parseFloat(value);
			
			Shape shape = new Shape(tag, sapid, angle, flip, x, y);
			// A freshly built Shape has istlt false, so addShape always appends it here.
			shapes.addShape(shape);
		}
	}

	public List<ShapesData> getShapesData() {
		return datas;
	}
}
