/*
 * Drives the grid applet through the page stub using real AWT events, then checks its fields, its
 * painted buffer and the browser actions it prints. Each test loads a page and paints once. It
 * then finds hotspots by type, column and row through reflection and presses or moves the mouse at
 * their centers. Printed output is captured to check navigation and scripts, and every window is
 * closed after each test.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class AdvDataGridAppletTest {

	interface Step {
		void run() throws Throwable;
	}

	AdvDataGridApplet grid;

	//Each test runs on the event thread, so that no paint of the browser's comes between its steps.
	static void edt(Step s) throws Throwable {
		// The array lets the lambda hand back what the event thread threw. Rethrowing it unwrapped
		// keeps JUnit assertion failures as they are, where invokeAndWait would wrap them.
		Throwable[] thrown = new Throwable[1];
		EventQueue.invokeAndWait(() -> {
			try {s.run();} catch (Throwable e) {thrown[0] = e;}
		});
		if (thrown[0] != null) throw thrown[0];
	}

	void start(String page) throws Exception {
		grid = (AdvDataGridApplet) new AppletPage("src/test/resources/" + page).getApplet("grid");
		// Paints once by hand so that hotspots and buffer pixels exist before any test reads them.
		grid.paint(grid.getGraphics());
	}

	//A hotspot that the applet recorded while painting.
	Areadata spot(int type, int col, int row) throws Exception {
		// areadata is private, so it is read by reflection. Null comes back when no hotspot
		// matches, as for a row scrolled out of view.
		Field f = AdvDataGridApplet.class.getDeclaredField("areadata");
		f.setAccessible(true);
		for (Object o : (Vector) f.get(grid)) {
			Areadata a = (Areadata) o;
			if ((a.getType() == type) && (a.getDatacol() == col) && (a.getDatarow() == row)) return a;
		}
		return null;
	}

	void mouse(int id, int type, int col, int row) throws Exception {
		Areadata a = spot(type, col, row);
		// Aims at the hotspot's center with integer division; for example, left 10 and right 51
		// give x 30. A missing hotspot throws a NullPointerException here.
		grid.dispatchEvent(new MouseEvent(grid, id, 0, 0, (a.getLeftx() + a.getRightx()) / 2, (a.getTopy() + a.getBottomy()) / 2, 1, false));
	}

	String printed(Step s) throws Throwable {
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Auto-flush puts each println into the buffer at once. The finally restores the real
		// stream even when the step fails.
		System.setOut(new PrintStream(b, true));
		try {s.run();} finally {System.setOut(out);}
		return b.toString();
	}

	int pixel(int x, int y) {
		// The mask drops the alpha byte, so colors compare as plain 0xRRGGBB.
		return ((BufferedImage) grid.buffer).getRGB(x, y) & 0xffffff;
	}

	@After
	public void close() throws Throwable {
		edt(() -> {
			// Disposes every frame, both the page host and the evaluation notice, so that no
			// window from one test turns up in a later test's frame search.
			for (Frame f : Frame.getFrames()) f.dispose();
		});
	}

	@Test
	public void gridFromPageParametersShowsTitleAndTotals() throws Throwable {
		edt(() -> {
			start("grid.html");
			assertEquals(6, grid.nrows);
			assertEquals("1,913", grid.col_total[1]);
			assertEquals("$1,361.74", grid.col_total[3]);
			// Pixel (1,1) lies in the title area; pageScriptsChangeDataTotalsAndRepaint sees it
			// turn red after titlebgcolor changes.
			assertEquals(0x000080, pixel(1, 1));
		});
	}

	@Test
	public void gridPropertiesFromFileInPageCharset() throws Throwable {
		edt(() -> {
			start("files.html");
			assertEquals("From file", grid.t_text);
			assertTrue(grid.b_title);
			assertEquals(2, grid.ncols);
			assertEquals("Größe", grid.col_text[0]);
		});
	}

	@Test
	public void gridDataFromDelimitedFile() throws Throwable {
		edt(() -> {
			start("files.html");
			assertEquals(2, grid.nrows);
			assertEquals("b", grid.data[1][0]);
			assertEquals("3.50", grid.col_total[1]);
		});
	}

	@Test
	public void clickingHeadingSortsTextWithoutCase() throws Throwable {
		edt(() -> {
			start("grid.html");
			mouse(MouseEvent.MOUSE_PRESSED, 1, 0, -1);
			// Ascending order ignoring case puts row 1 before row 0; col_sorted 1 marks ascending
			// and 2 descending.
			assertArrayEquals(new int[] {1, 0, 2, 3, 4, 5}, grid.data_index);
			assertEquals(1, grid.col_sorted[0]);
		});
	}

	@Test
	public void sortFollowsColumnTypeAndSecondClickDescends() throws Throwable {
		edt(() -> {
			start("grid.html");
			mouse(MouseEvent.MOUSE_PRESSED, 1, 1, -1);
			assertArrayEquals(new int[] {3, 1, 4, 5, 2, 0}, grid.data_index);
			mouse(MouseEvent.MOUSE_PRESSED, 1, 1, -1);
			// The second press on the same column gives exactly the reverse of the first order.
			assertArrayEquals(new int[] {0, 2, 5, 4, 1, 3}, grid.data_index);
			assertEquals(2, grid.col_sorted[1]);
			mouse(MouseEvent.MOUSE_PRESSED, 1, 2, -1);
			assertArrayEquals(new int[] {1, 5, 0, 4, 3, 2}, grid.data_index);
		});
	}

	@Test
	public void scrollbarMovesFirstRowShown() throws Throwable {
		edt(() -> {
			start("grid.html");
			assertTrue(grid.vscrollbar.isVisible());
			// setValue alone sends no adjustment event, so one is dispatched by hand to make the
			// applet scroll.
			grid.vscrollbar.setValue(2);
			grid.vscrollbar.dispatchEvent(new AdjustmentEvent(grid.vscrollbar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 2));
			assertEquals(2, grid.startrow);
			assertNotNull(spot(2, 0, 2));
			// Only rows on screen get hotspots, so row 1 has none once row 2 is the first row
			// shown.
			assertNull(spot(2, 0, 1));
		});
	}

	@Test
	public void hoverShowsTipAndHighlightsLinkCell() throws Throwable {
		edt(() -> {
			start("grid.html");
			mouse(MouseEvent.MOUSE_MOVED, 1, 0, -1);
			assertTrue(grid.col_displaytip[0]);
			mouse(MouseEvent.MOUSE_MOVED, 2, 0, 0);
			assertFalse(grid.col_displaytip[0]);
			assertTrue(grid.data_mohighlight[0][0]);
			Areadata a = spot(2, 0, 0);
			// A pixel just inside the cell's top right corner must be green after the hover.
			assertEquals(0x00ff00, pixel(a.getRightx() - 5, a.getTopy() + 2));
		});
	}

	@Test
	public void clickingLinkCellShowsDocumentOrRunsScript() throws Throwable {
		edt(() -> {
			start("grid.html");
			// trim drops the line separator that println adds.
			assertEquals("showDocument http://example.com/a.html _self", printed(() -> mouse(MouseEvent.MOUSE_PRESSED, 2, 0, 0)).trim());
			assertEquals("javascript: alert('hi')", printed(() -> mouse(MouseEvent.MOUSE_PRESSED, 2, 0, 1)).trim());
		});
	}

	@Test
	public void pageScriptsChangeDataTotalsAndRepaint() throws Throwable {
		edt(() -> {
			start("grid.html");
			grid.set_datavalue(1, 2, "700", true);
			// The total rises by 400, from 1,913 to 2,313, so the replaced cell in column 1, row 2
			// held 300.
			assertEquals("2,313", grid.col_total[1]);
			grid.set_datarow(3, "Drill,8,01/15/2024,90", true);
			// From $1,361.74 to $1,362.74, so the new 90 in column 3 is one more than the value it
			// replaces.
			assertEquals("$1,362.74", grid.col_total[3]);
			grid.set_column(0, "Item|0", true);
			grid.set_param("titlebgcolor", "255,0,0", true);
			assertEquals("Item", grid.col_text[0]);
			assertEquals(0xff0000, pixel(1, 1));
		});
	}

	@Test
	public void evaluationNoticeShowsAtStart() throws Throwable {
		edt(() -> {
			start("grid.html");
			boolean shown = false;
			// The notice is its own Frame, not reachable from the applet, so every frame is
			// searched for a showing label.
			for (Frame f : Frame.getFrames()) {
				for (Component c : f.getComponents()) {
					if (f.isShowing() && (c instanceof Label) && ((Label) c).getText().contains("version 3.5")) shown = true;
				}
			}
			assertTrue(shown);
		});
	}

	@Test
	public void doubleToStrFormatsNumbers() {
		assertEquals("1,234,567.89", AdvDataGridApplet.DoubleToStr(1234567.891, 2, ","));
		assertEquals("-1,000.50", AdvDataGridApplet.DoubleToStr(-1000.5, 2, ","));
		// The minus sign is kept even when the whole part is zero.
		assertEquals("-0.50", AdvDataGridApplet.DoubleToStr(-0.5, 2, ","));
		// With zero decimals no point is written, and 1234.4 rounds to 1234.
		assertEquals("1,234", AdvDataGridApplet.DoubleToStr(1234.4, 0, ","));
		assertEquals("-12", AdvDataGridApplet.DoubleToStr(-12.4, 0, ","));
		assertEquals("1,234,567.89", AdvDataGridApplet.DoubleToStr(AdvDataGridApplet.verifydbl("1234567.89"), 2, ","));
	}

	@Test
	public void verifyclrReadsRgbHexNamesAndDefault() {
		assertEquals(new Color(10, 20, 30), AdvDataGridApplet.verifyclr("10,20,30", "0,0,0", ","));
		assertEquals(new Color(10, 20, 30), AdvDataGridApplet.verifyclr("#0a141E", "0,0,0", ","));
		// Three-digit hex doubles each digit: f gives 255, 0 gives 0 and a gives 170.
		assertEquals(new Color(255, 0, 170), AdvDataGridApplet.verifyclr("#f0a", "0,0,0", ","));
		assertEquals(new Color(0, 100, 0), AdvDataGridApplet.verifyclr("Dark Green", "0,0,0", ","));
		// Null input falls back to the default string, which is parsed with the same separator.
		assertEquals(new Color(1, 2, 3), AdvDataGridApplet.verifyclr(null, "1,2,3", ","));
	}

	@Test
	public void cellTagsAreTakenAndOtherTextStays() throws Throwable {
		edt(() -> {
			start("grid.html");
			grid.set_datavalue(0, 2, "<URL=u.html><TARGET=_blank><IMG=dot.gif>Cell", false);
			grid.set_datavalue(0, 3, "a<b", false);
			assertEquals("Cell", grid.data[2][0]);
			assertEquals("u.html", grid.data_url[2][0]);
			assertEquals("_blank", grid.data_target[2][0]);
			assertNotNull(grid.data_images[2][0]);
			assertEquals("a<b", grid.data[3][0]);
			// With no URL tag, the url slot holds a single space rather than null. The lone < in
			// a<b is not a tag and stays in the text.
			assertEquals(" ", grid.data_url[3][0]);
		});
	}

	@Test
	public void fixedWidthRowsSplitByWidths() throws Throwable {
		edt(() -> {
			start("grid.html");
			grid.set_param("datafiletype", "1", false);
			grid.set_param("fixedwidths", "6|4|10|5", false);
			// Widths 6, 4, 10 and 5 add to 25, the length of this row. Each slice is trimmed, so
			// "Nut   " becomes Nut and "   9" becomes 9.
			grid.set_datarow(0, "Nut   " + "   9" + "01/05/2024" + "  1.5", true);
			assertEquals("Nut", grid.data[0][0]);
			assertEquals("9", grid.data[0][1]);
			assertEquals("01/05/2024", grid.data[0][2]);
			assertEquals("1.5", grid.data[0][3]);
		});
	}
}
