//Stand-in for the browser's Java plug-in: reads a page's <applet> tag and its <param>s, and hosts the applet in a Frame.
//The browser's navigation is not rebuilt: showDocument and showStatus print what a browser would do.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletPage extends Frame implements AppletStub, AppletContext {

	static final Pattern TAG = Pattern.compile("<(applet|param)\\b((?:\"[^\"]*\"|'[^']*'|[^'\">])*)>", Pattern.CASE_INSENSITIVE);
	static final Pattern ATTR = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	Applet applet;
	URL docbase, codebase;
	Hashtable attrs = new Hashtable();
	Hashtable params = new Hashtable();

	public AppletPage(String page) throws Exception {
		super(page);
		File file = new File(page);
		docbase = file.toURI().toURL();
		String html = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		int end = html.toLowerCase().indexOf("</applet>");
		Matcher m = TAG.matcher(end < 0 ? html : html.substring(0, end));
		while (m.find()) {
			Hashtable tag = new Hashtable();
			Matcher a = ATTR.matcher(m.group(2));
			while (a.find()) {
				String value = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
				value = value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
				tag.put(a.group(1).toLowerCase(), value);
			}
			if (m.group(1).equalsIgnoreCase("applet")) {
				if (!attrs.isEmpty()) break;
				attrs = tag;
			}
			else if (!attrs.isEmpty() && tag.get("name") != null && tag.get("value") != null) {
				params.put(((String) tag.get("name")).toLowerCase(), tag.get("value"));
			}
		}
		String cb = (String) attrs.get("codebase");
		if (cb == null) cb = ".";
		if (!cb.endsWith("/")) cb += "/";
		codebase = new URL(docbase, cb);
		String code = (String) attrs.get("code");
		if (code.endsWith(".class")) code = code.substring(0, code.length() - 6);
		applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
		applet.setStub(this);
		add(applet);
		appletResize(Integer.parseInt((String) attrs.get("width")), Integer.parseInt((String) attrs.get("height")));
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		setVisible(true);
		applet.init();
		applet.start();
		validate();
		applet.repaint();
	}

	public static void main(String[] args) throws Exception {
		new AppletPage(args[0]);
	}

	//AppletStub
	public boolean isActive() {
		// Always true here, even before start or after stop, whereas a browser reports an applet
		// active only between start and stop.
		return true;
	}

	public URL getDocumentBase() {
		return docbase;
	}

	public URL getCodeBase() {
		return codebase;
	}

	public String getParameter(String name) {
		return (String) params.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setPreferredSize(new Dimension(width, height));
		pack();
	}

	//AppletContext
	public AudioClip getAudioClip(URL url) {
		// Always null in this stub, whereas a browser's plug-in loads a clip from the URL.
		return null;
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return name.equalsIgnoreCase((String) attrs.get("name")) ? applet : null;
	}

	public Enumeration getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
	}

	public void showStatus(String status) {
		System.out.println("status: " + status);
	}

	/**
	 * Ignores the stream, and getStream always gives null, whereas a real applet context keeps
	 * streams by key for the page's applets.
	 */
	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator getStreamKeys() {
		return Collections.emptyIterator();
	}

}
