//Stand-in for the browser's LiveConnect bridge: the page window that the Java plug-in hands an applet.
//The browser is not rebuilt here, so eval prints the script where a browser would run it in the page.
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object eval(String script) {
		System.out.println("javascript: " + script);
		// Always null, where a browser returns the script's value.
		return null;
	}

}
