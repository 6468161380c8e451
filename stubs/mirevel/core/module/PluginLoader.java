// Stand-in for the mirevel host, which can't be had here: binds the config XML to extension objects.
package mirevel.core.module;

import com.google.common.collect.Maps;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import mirevel.annotations.Attr;
import mirevel.annotations.Tag;
import mirevel.extention.ExtentionPoints;

public class PluginLoader {

	private final Map<String, Class> types = Maps.newConcurrentMap();

	/**
	 * Config elements called name become objects of type.
	 */
	public void defineListExtention(String name, Class type) {
		types.put(name, type);
	}

	/**
	 * Each child of the root element whose name was defined becomes an object of its type: each
	 * attribute goes to the method marked @Attr with its name, each child element's text to the
	 * method marked @Tag with its name.
	 */
	public void load(InputStream config, ExtentionPoints points) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config).getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			Class type = types.get(n.getNodeName());
			if (!(n instanceof Element) || type == null) continue;
			Object extention = type.newInstance();
			NamedNodeMap attrs = n.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				set(extention, Attr.class, attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
			}
			for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (c instanceof Element) set(extention, Tag.class, c.getNodeName(), c.getTextContent().trim());
			}
			points.addExtention(n.getNodeName(), extention);
		}
	}

	private static void set(Object extention, Class<? extends Annotation> mark, String name, String value) throws Exception {
		for (Method m : extention.getClass().getMethods()) {
			Annotation a = m.getAnnotation(mark);
			if (a != null && name.equals(a instanceof Attr ? ((Attr) a).value() : ((Tag) a).value())) {
				m.invoke(extention, value);
			}
		}
	}
}
