/*
 * Opens a packed window with three centered lines (product name, fixed notice, address) as soon as
 * it is constructed. Closing it disposes only this window and does not end the program.
 */
import java.applet.Applet;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class Evaluation extends Frame {

	//The evaluation notice, shown each time the applet starts.
	public Evaluation(Applet applet, String product, String url) {
		super("Evaluation");
		setLayout(new GridLayout(3, 1));
		add(new Label(product, Label.CENTER));
		add(new Label("This copy is for evaluation only.", Label.CENTER));
		add(new Label(url, Label.CENTER));
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		pack();
		setVisible(true);
	}

}
