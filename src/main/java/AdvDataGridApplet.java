/*
 * Draws a scrollable, sortable data grid that lives in a web page. start reads the settings first,
 * either from page parameters or from a properties file, and passes them to set_param and
 * set_column. It then reads the rows, from data1, data2… or from a data file, through set_datarow
 * and set_datavalue, then computes totals and insets and adds two scrollbars. Each paint redraws
 * the whole grid into the off-screen buffer, rebuilds the areadata hotspot list and copies the
 * buffer to the screen. The mouse handlers test the pointer against those hotspots to sort a
 * column, highlight link cells, show column tips or open links. Sorting never moves the cell data;
 * it only reorders data_index, which paint uses to map each display row to a stored row.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Scrollbar;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * Listens to its own mouse events through the listener interfaces, while scrollbar movement
 * arrives through the older handleEvent path. The loop counters i, j, k and the string sTemp are
 * fields shared by many methods, so a caller must not rely on their values after calling another
 * method.
 */
public class AdvDataGridApplet extends Applet implements MouseMotionListener, MouseListener {

	/**
	 * Stays false until start has finished loading; until then paint shows only the loading
	 * message and both mouse handlers return at once.
	 */
	boolean started = false;
	/**
	 * Makes the first real paint set the scrollbar maxima and visibility and then paint again with
	 * the final space reserved for the scrollbars.
	 */
	boolean first = true;
	/**
	 * Pixel array that downloadImage refills for each image it copies.
	 */
	int pixs[];
	int index = 0;
	int i, j, k;
	int xTemp, text_width;
	/**
	 * startrow and startcol are the first display row and column, taken from the scrollbars in
	 * handleEvent. displayrows and displaycols are counted by each paint and leave out a row or
	 * column that is cut off at the edge.
	 */
	int startrow = 0, startcol = 0, displayrows, displaycols;
	/**
	 * Space kept free for the scrollbars, either 0 or 15 pixels, and subtracted from the drawing
	 * area in paint.
	 */
	int sbheight = 0, sbwidth = 0;
	double dTemp;
	String sTemp, sTemp2, sTemp3, sTemp4;
	StringTokenizer st;
	/**
	 * Holds every line of the last file read, whether the properties file or the data file.
	 */
	private Vector parameters;
	FontMetrics fontmetrics;
	ImageObserver Iobs;
	/**
	 * Hotspot list rebuilt by every paint, so clicks and hovers always match what is on screen.
	 */
	private Vector areadata;
	/**
	 * Date assigned to cells that cannot be parsed when a date column is sorted.
	 */
	Date default_date;
	Scrollbar vscrollbar, hscrollbar;
	/**
	 * Returned by insets(), so BorderLayout places the scrollbars inside the border, the
	 * row-number strip and the header bands.
	 */
	int Tinset, Linset, Binset, Rinset;

	//Applet Settings
	int WIDTH;
	/**
	 * Applet size captured once in start; the buffer and all layout use these values even if the
	 * applet is resized later.
	 */
	int HEIGHT;
	int ncols = 0, nrows = 0;
	String startmessage = "Loading data, please wait....";
	Color startbgcolor = new Color(255, 255, 255);
	Color starttxtcolor = new Color(75, 75, 75);
	/**
	 * 0 splits each data row on dataseperator, 1 cuts each row into fixed-width fields taken from
	 * col_fixedwidth.
	 */
	int datafiletype = 0;
	String dataseperator = ",";
	/**
	 * Charset name used to decode both the properties file and the data file; it is static and is
	 * set in start before either file is read.
	 */
	private static String enc;
	Color scrollbarbgcolor = new Color(175, 175, 175);
	/**
	 * Used only to parse date columns when they are sorted; the cells are still drawn as their raw
	 * text.
	 */
	SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");

	//Applet Options
	boolean b_title = false;
	boolean b_total = true;
	boolean b_rownum = true;
	boolean b_colhead = true;
	boolean b_grid = true;
	/**
	 * When true, cells get no fill, so the background colour or bgimage shows through.
	 */
	boolean b_trans = false;

	//Applet Borders
	int borderwidth = 0;
	Color bordercolor = new Color(255, 255, 255);
	int borderstyle = 0;
	//0=Normal, 1=Raised, 2=Sunken, 

	//Title Area Variables
	String t_text = " ";
	Font t_font = new Font("Arial", Font.PLAIN, 12);
	Color t_color = new Color(0, 0, 0);
	int t_align = 0;
	//0=Left, 1=Center, 2=Right
	Color t_bgcolor = new Color(255, 255, 255);
	Image t_image = null;

	//Row Number Column Variables
	Color rownum_bgcolor = new Color(175, 175, 175);
	Color rownum_txtcolor = new Color(0, 0, 0);

	//Default Cell Grid Variables
	int c_gridline = 0;
	//0/1=Solid, 2=Dotted, 3=Short Dash, 4=Long Dash
	Color c_gridcolor = new Color(125, 125, 125);
	Font c_font = new Font("Arial", Font.PLAIN, 12);
	Color c_textcolor = new Color(0, 0, 0);
	Color c_bgcolor = new Color(255, 255, 255);
	/**
	 * Mouse-over colours, used only for cells whose data_mohighlight flag mouseMoved has set.
	 */
	Color c_mo_textcolor = new Color(0, 0, 0);
	Color c_mo_bgcolor = new Color(255, 255, 255);

	//Default Column Variables
	int c_height = 18;
	/**
	 * Fills the whole buffer at the start of each paint.
	 */
	Color BgColor = new Color(255, 255, 255);
	Image bgimage = null;
	/**
	 * Every per-column array below has exactly ncols entries and is reallocated with defaults by
	 * init_columns.
	 */
	Color col_bgcolor[];
	Image col_image[];
	String col_text[];
	Color col_txtcolor[];
	Font col_font = new Font("Arial", Font.BOLD, 12);
	String col_url[];
	String col_target[];
	String col_tip[];
	int col_datatype[];
	//0=Text, 1=Numeric, 2=Date, 3=$Numeric
	int col_width[];
	int col_align[];
	//0=Left, 1=Center, 2=Right
	String col_sym[];
	int col_decplaces[];
	/**
	 * Formatted sums from calc_totals; text and date columns keep the empty string set by
	 * init_columns.
	 */
	String col_total[];
	int col_sorted[];
	//0=None, 1=Ascending, 2=Descending 
	boolean col_displaytip[];
	/**
	 * Field widths in characters for fixed-width data; init_columns sets each to 10 before
	 * fixedwidths can override it.
	 */
	int col_fixedwidth[];

	//Data Area Content
	String data[][];
	/**
	 * Per-cell link and target, first copied from the column defaults in init_data and then
	 * overridden by URL and TARGET tags in the cell text.
	 */
	String data_url[][];
	String data_target[][];
	Image data_images[][];
	boolean data_mohighlight[][];
	boolean data_searchhighlight[][];
	/**
	 * data_index[p] is the stored row shown at display position p. It starts as the identity and
	 * the three sort routines permute it.
	 */
	int data_index[];

	//Sort Arrays
	double num_sort[];
	Date date_sort[];

	/**
	 * Off-screen image the size of the applet; pad draws into it and paint copies it to the screen
	 * in one step, so no half-drawn frame is seen.
	 */
	public Image buffer;
	Graphics pad;

	/**
	 * All setup is in start, which the applet container calls after init and again on each
	 * restart.
	 */
	public void init() {
		String copyright = "Copyright (c) 2003 by Example Software House - Unauthorized distribution is forbidden.";
	}

	public void start() {

		new Evaluation(this, "Advanced Data Grid Control, version 3.5 - by Example Vendor.",  "http://www.vendor.example/data_grid_control/index.htm" );
		addMouseMotionListener(this);
		addMouseListener(this);
		// Size must be known before the buffer is created and before any layout is worked out.
		WIDTH = getSize().width;
		HEIGHT = getSize().height;
		// Charset is read before the grid files are opened, because both file readers decode with
		// enc.
		enc = verifystr(getParameter("charset"), "8859_1");
		// pad must exist before calc_insets and paint, since both measure text through it.
		buffer = createImage(WIDTH, HEIGHT);
		pad = buffer.getGraphics();
		startmessage = verifystr(getParameter("LOADINGMESSAGE"), "Loading data, please wait....");
		startbgcolor = verifyclr(getParameter("STARTUPCOLOR"), "255,255,255", ",");
		starttxtcolor = verifyclr(getParameter("STEXTCOLOR"), "75,75,75", ",");
		// started is still false, so this paints only the loading message, straight onto the
		// screen.
		paint(getGraphics());

		//Initialise Date Object
		try {
			default_date = new Date();
		}
		catch (Exception e) {
			default_date = null;
		}

		//Collect Grid Properties
		sTemp = getParameter("gridproperties");
		if ((sTemp == null) || (sTemp.equals(""))) get_gridprops();
		else get_gridpropsfromfile(sTemp);

		//Collect Grid Data
		sTemp = getParameter("griddata");
		if ((sTemp == null) || (sTemp.equals(""))) get_griddata();
		else get_griddatafromfile(sTemp);
		// Totals and insets come after the data, because the totals sum every row and the left
		// inset depends on how many digits nrows has.
		calc_totals();
		calc_insets();

		//Create Scrollbars
		setLayout(new BorderLayout());
		// The arguments are orientation, value, visible amount, minimum and maximum; the first
		// paint later corrects the visible amount and visibility.
		vscrollbar = new Scrollbar(Scrollbar.VERTICAL, 0, 1, 0, nrows);
		vscrollbar.setUnitIncrement(1);
		add("East", vscrollbar);
		hscrollbar = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, ncols);
		hscrollbar.setUnitIncrement(1);
		add("South", hscrollbar);

		// Set last, so a paint or mouse event during loading never reaches the half-built arrays.
		started = true;
	}

	/**
	 * The layout calls this to find the usable area, so BorderLayout puts the East and South
	 * scrollbars inside these margins rather than over the border and headers.
	 */
	public Insets insets() {
		return new Insets(Tinset, Linset, Binset, Rinset);
	}

	/**
	 * The default update clears the component first; painting directly keeps the old frame visible
	 * until the buffer is copied over it.
	 */
	public void update(Graphics g) {  //Avoid flashing as we draw over existing graphics.
		paint(g);
	}

	public final void paint(Graphics g) {

		//Check if applet has initialised, display start message if not.
		if (started == false) {
			g.setColor(startbgcolor);
			g.fillRect(0, 0, WIDTH, HEIGHT);
			FontMetrics fm = getFontMetrics(g.getFont());
			g.setColor(starttxtcolor);
			g.drawString(startmessage,
			(size().width - (fm.stringWidth(startmessage))) / 2,
			(size().height + fm.getHeight()) / 2);
			return;
		}

		//Set background color
		pad.setColor(BgColor);
		pad.fillRect(0, 0, WIDTH, HEIGHT);

		//Drawing bounds inside the border.
		int start_cell, end_cell, start_line, end_line;
		int borderheight = 0;
		start_cell = borderwidth;
		start_line = borderwidth;
		end_cell = WIDTH - borderwidth;
		end_line = HEIGHT - borderwidth;
		// Placeholder position for a tip; the heading band replaces it with the real tip position.
		int y2 = -50; //Reset for initial title tip.

		//Initialise Vector for hotspot areas.
		areadata = new Vector();

		//Calculate row number column width if necessary
		int rownum_width = 0;
		if (b_rownum) {
			pad.setFont(col_font);
			fontmetrics = pad.getFontMetrics();
			// The row-number strip is sized from the total row count plus padding. For example,
			// 250 rows measure the text "  250 ", so every visible row number fits, however far
			// down the grid is scrolled.
			sTemp = "  " + nrows + " ";
			rownum_width = fontmetrics.stringWidth(sTemp);
		}

		//Draw Possible Title Area
		if (b_title) {
			// The title band is as tall as the larger of the title image and the font height plus
			// 4.
			int image_width = 0;
			borderheight = 0;
			if (t_image != null) {
				image_width = t_image.getWidth(Iobs);
				borderheight = t_image.getHeight(Iobs);
			}
			pad.setFont(t_font);
			fontmetrics = pad.getFontMetrics();
			if ((fontmetrics.getHeight() + 4) > borderheight) borderheight = fontmetrics.getHeight() + 4;
			pad.setColor(t_bgcolor);
			pad.fillRect(start_cell, start_line, end_cell - start_cell, borderheight);
			if (t_image != null) pad.drawImage(t_image, start_cell, start_line, Iobs); // display original gif
			pad.setColor(t_color);
			int text_width = fontmetrics.stringWidth(t_text);
			// Centred text is measured against the full WIDTH, while left and right alignment use
			// the border-inset edges.
			switch (t_align) {
				case 1: //center
					pad.drawString(t_text, (WIDTH - text_width) / 2, start_line + 2 + fontmetrics.getHeight());
					break;
				case 2: //right
					pad.drawString(t_text, end_cell - 2 - text_width, start_line + 2 + fontmetrics.getHeight());
					break;
				default: //default or left
					// Left-aligned title text starts after the title image, so the two do not
					// overlap.
					pad.drawString(t_text, start_cell + 2 + image_width, start_line + 2 + fontmetrics.getHeight());
					break;
			}
			// The bands stack downward: each one moves start_line past itself before the next is
			// drawn.
			start_line += borderheight;
		}
		//Draw Headings And Row Number Area
		if (b_colhead) {
			int x = start_cell + rownum_width;
			int image_height = 0;

			//Set Font
			pad.setFont(col_font);
			fontmetrics = pad.getFontMetrics();
			// The header height is the tallest column icon or the font height plus 3, whichever is
			// larger, plus 1. The same sum appears in calc_insets and must stay equal to it.
			for (i = 0; i < ncols; i++) {
				if ((col_image[i] != null) && (col_image[i].getHeight(Iobs)>image_height)) 
					image_height = col_image[i].getHeight(Iobs);
			}

			if ((fontmetrics.getHeight() + 3) > image_height) 
				image_height = fontmetrics.getHeight() + 3;

			borderheight = image_height + 1;
			// Fills the corner above the row-number strip with the same bevel as the headers.
			if (b_rownum) {
				pad.setColor(rownum_bgcolor);
				pad.fillRect(start_cell, start_line, rownum_width - 1, borderheight);
				pad.setColor(rownum_bgcolor.brighter());
				pad.drawRect(start_cell, start_line, rownum_width - 1, borderheight);
				pad.setColor(rownum_bgcolor.darker());
				pad.drawLine(start_cell + rownum_width - 1, start_line, start_cell + rownum_width - 1,  start_line + borderheight);
				pad.drawLine(start_cell + 1, start_line + borderheight, start_cell + rownum_width - 1, start_line + borderheight);
			}
			
			//Column Titles
			for (i = startcol, displaycols = 0; (i < ncols) && (x < end_cell); i++) {

				//Set hotspot title array detail.
				areadata.addElement(new Areadata(i, -1, start_line, x, start_line + borderheight, x + col_width[i] - 1, 1));
				pad.setColor(col_bgcolor[i]);
				// Bevel: a flat fill, a lighter outline, then darker right and bottom edges, so
				// the header looks raised.
				pad.fillRect(x, start_line, col_width[i] - 1, borderheight);
				pad.setColor(col_bgcolor[i].brighter());
				pad.drawRect(x, start_line, col_width[i] - 1, borderheight);
				pad.setColor(col_bgcolor[i].darker());
				pad.drawLine(x + col_width[i] - 1, start_line, x + col_width[i] - 1, start_line + borderheight);
				pad.drawLine(x + 1, start_line + borderheight, x + col_width[i] - 1, start_line + borderheight);

				//Draw Possible Column Icon
				int image_width = 0;
				if (col_image[i] != null) {
					image_width = col_image[i].getWidth(Iobs);
					pad.drawImage(col_image[i], x + 1, start_line + 1, Iobs);
				}

				//Draw 3D Sort Arrow
				int sort_textinset = 0;  // to allow for sort arrows
				// The ascending arrow sits in the rightmost 13 pixels. sort_textinset keeps 15
				// pixels free so that centred or right-aligned text does not run over it.
				if (col_sorted[i] == 1) {
					pad.setColor(col_bgcolor[i].brighter());
					pad.drawLine(x + col_width[i] - 13 , start_line + 12, x + col_width[i] - 6, start_line + 12);
					pad.drawLine(x + col_width[i] - 9 , start_line + 5, x + col_width[i] - 6, start_line + 12);
					pad.setColor(col_bgcolor[i].darker());
					pad.drawLine(x + col_width[i] - 13 , start_line + 12, x + col_width[i] - 10, start_line + 5);
					sort_textinset = 15;
				}
				if (col_sorted[i] == 2) {
					pad.setColor(col_bgcolor[i].darker());
					pad.drawLine(x + col_width[i] - 13 , start_line + 5, x + col_width[i] - 6, start_line + 5);
					pad.drawLine(x + col_width[i] - 13 , start_line + 5, x + col_width[i] - 10, start_line + 12);
					pad.setColor(col_bgcolor[i].brighter());
					pad.drawLine(x + col_width[i] - 5 , start_line + 5, x + col_width[i] - 9, start_line + 12);
					sort_textinset = 15;
				}

				//Cycle through each char until it fits
				sTemp = col_text[i];
				// Drops the last character until the text fits. For example, a 50-pixel column
				// with an arrow leaves 35 pixels for the heading text.
				while (fontmetrics.stringWidth(sTemp) > col_width[i] - sort_textinset) {
					sTemp = sTemp.substring(0, sTemp.length() - 1);
				}

				//Display Column Text.
				pad.setColor(col_txtcolor[i]);
				int text_width = fontmetrics.stringWidth(sTemp);
				switch (col_align[i]) {
					case 1: //center
						pad.drawString(sTemp, x + (col_width[i] - text_width - sort_textinset) / 2, start_line + fontmetrics.getHeight());
						break;
					case 2: //right
						pad.drawString(sTemp, x + col_width[i] - 3 - text_width - sort_textinset, start_line + fontmetrics.getHeight());
						break;
					default: //default or left
						pad.drawString(sTemp, x + 2 + image_width, start_line + fontmetrics.getHeight());
						break;
				}
				x += col_width[i];
				displaycols++;
			}

			//Check if last column exceeds window
			if (x > (WIDTH - borderwidth - sbwidth)) displaycols--;
			// The tip box's top sits 3 pixels above the bottom of the header band, so it hangs
			// down over the first data rows.
			y2 = start_line + borderheight - 3; //Set place to write title tip
			start_line += borderheight + 1;
		}

		//Reserve Space For Total Line.
		int total_line = 0;
		// Space for the totals band is reserved before the rows are drawn, so the row loop stops
		// above it.
		if (b_total) {
			pad.setFont(col_font);
			fontmetrics = pad.getFontMetrics();
			total_line = fontmetrics.getHeight() + 4;
		}

		//Draw Data Area
		int x = start_cell;
		int y = start_line;

		//Determine Cell Height.
		pad.setFont(col_font);
		fontmetrics = pad.getFontMetrics();
		int image_height = 0;
		// Scans every image in every cell, not just the visible ones, so all rows share one height
		// and the height does not change when the grid scrolls.
		for (i = 0; i < ncols; i++) {
			for (j = 0; j < nrows; j++) {
				if ((data_images[j][i] != null) && (data_images[j][i].getHeight(Iobs)>image_height)) 
						image_height = data_images[j][i].getHeight(Iobs);
			}
		}
		if ((fontmetrics.getHeight() + 2) > image_height) 
			image_height = fontmetrics.getHeight() + 2;

		// The row height is the larger of the tallest cell image and the font height plus 2, plus
		// 2 more. For example, a 15-pixel font and no images give 19.
		int row_height = image_height + 2;

		//Draw The Cells.
		if (bgimage != null) pad.drawImage(bgimage, start_cell + rownum_width, start_line, Iobs);
		// Adds rows until y reaches the bottom of the usable area: HEIGHT minus the border, the
		// scrollbar reserve and the totals band.
		for (i = startrow, displayrows = 0;
		(i < nrows) && (y < HEIGHT - borderwidth - sbheight - total_line); i++, y += row_height) {

			//Draw row number column
			x = start_cell;
			// k is the stored row for display position i. The row number drawn is i+1, so numbers
			// stay 1..n in screen order after sorting.
			k = data_index[i];
			pad.setFont(col_font);
			fontmetrics = pad.getFontMetrics();
			pad.setColor(rownum_bgcolor);
			pad.fillRect(x, y, rownum_width, row_height - 1);
			pad.setColor(rownum_bgcolor.brighter());
			pad.drawRect(x, y, rownum_width - 1, row_height - 1);
			pad.setColor(rownum_bgcolor.darker());
			pad.drawLine(x + rownum_width - 1, y, x + rownum_width - 1, y + row_height - 1);
			pad.drawLine(x + 1, y + row_height - 1, x + rownum_width - 1, y + row_height - 1);
			sTemp = i + 1 + "";
			sTemp += " ";
			text_width = fontmetrics.stringWidth(sTemp);
			pad.setColor(rownum_txtcolor);
			pad.drawString(sTemp, x + rownum_width - 1 - text_width, y + fontmetrics.getHeight());

			//Get cell data
			pad.setFont(c_font);
			fontmetrics = pad.getFontMetrics();
			x = start_cell + rownum_width;
			// The step uses col_width[j − 1] because j has already been incremented when x
			// advances.
			for (j = startcol; (j < ncols) && (x < WIDTH); j++, x += col_width[j - 1]) {

				//Set hotspot cell area detail.
				areadata.addElement(new Areadata(j, k, y, x, y + row_height, x + col_width[j], 2));

				//Fill the cell with default cell color.
				if (b_trans == false) {
					if (data_mohighlight[k][j] == true) pad.setColor(c_mo_bgcolor);
					else pad.setColor(c_bgcolor);
					pad.fillRect(x, y, col_width[j], row_height);
				}

				//Draw possible grid line
				if (b_grid) {
					drawgridline(buffer, x + col_width[j] - 1, y,
					x + col_width[j] - 1, y + row_height - 1,
					c_gridcolor, c_gridline);
					drawgridline(buffer, x, y + row_height - 1,
					x + col_width[j] - 1, y + row_height - 1,
					c_gridcolor, c_gridline);
				}

				//Draw image if available
				int image_width = 0;
				if (data_images[k][j] != null) {
					image_width = data_images[k][j].getWidth(Iobs);
					pad.drawImage(data_images[k][j], x, y, Iobs);
				}

				//Format cell text and cut it until it fits
				if ((col_datatype[j] == 1) || (col_datatype[j] == 3)) {
					dTemp = verifydbl(data[k][j]);
					sTemp = DoubleToStr(dTemp, col_decplaces[j], ",");
					if (col_datatype[j] == 3) sTemp = col_sym[j] + sTemp;
				}
				else sTemp = data[k][j];
				// Cell text is cut to the full column width with no side padding.
				while (fontmetrics.stringWidth(sTemp) > col_width[j]) {
					sTemp = sTemp.substring(0, sTemp.length() - 1);
				}

				//Display Cell Text.
				if (data_mohighlight[k][j] == true) pad.setColor(c_mo_textcolor);
				else pad.setColor(c_textcolor);
				text_width = fontmetrics.stringWidth(sTemp);
				// Centred and right-aligned text is pushed right when needed so it never starts
				// over the cell's image, even if that makes it overflow the cell.
				switch (col_align[j]) {
					case 1: //center
						xTemp = x + (col_width[j] - text_width) / 2;
						if (xTemp < (x + 2 + image_width)) xTemp = x + 2 + image_width;
						pad.drawString(sTemp, xTemp, y + fontmetrics.getHeight());
						break;
					case 2: //right
						xTemp = x + col_width[j] - 3 - text_width;
						if (xTemp < (x + 2 + image_width)) xTemp = x + 2 + image_width;
						pad.drawString(sTemp, xTemp, y + fontmetrics.getHeight());
						break;
					default: //default or left
						pad.drawString(sTemp, x + 2 + image_width, y + fontmetrics.getHeight());
						break;
				}

			}
			displayrows++;
		}

		//Check if last row exceeds window
		if (y > (HEIGHT - borderwidth - sbheight - total_line)) displayrows--;

		//Draw Possible Total Line
		if (b_total) {
			x = start_cell + rownum_width;
			int total_y;
			pad.setFont(col_font);
			fontmetrics = pad.getFontMetrics();
			// The totals band sits directly under the last row when the rows stop early; otherwise
			// it is pinned above the bottom reserve. For example, with HEIGHT 300, border 2, a
			// band of 19 and a reserve of 15, it is pinned at y = 264.
			total_line = fontmetrics.getHeight() + 4;
			if (y > (HEIGHT - borderwidth - total_line - sbheight)) total_y = HEIGHT - borderwidth - total_line - sbheight;
			else total_y = y;

			if (b_rownum) {
				pad.setColor(rownum_bgcolor);
				pad.fillRect(start_cell, total_y, rownum_width - 1, total_line);
				pad.setColor(rownum_bgcolor.brighter());
				pad.drawRect(start_cell, total_y, rownum_width - 1, total_line);
				pad.setColor(rownum_bgcolor.darker());
				pad.drawLine(start_cell + rownum_width - 1, total_y, start_cell + rownum_width - 1, total_y + total_line);
				pad.drawLine(start_cell + 1, total_y + total_line, start_cell + rownum_width - 1, total_y + total_line);
			}

			// The totals use the same column range and bevel as the headers, and the text is cut
			// to fit the full column width.
			for (i = startcol; (i < ncols) && (x < end_cell); i++, x += col_width[i - 1]) {
				pad.setColor(col_bgcolor[i]);
				pad.fillRect(x, total_y, col_width[i] - 1, total_line);
				pad.setColor(col_bgcolor[i].brighter());
				pad.drawRect(x, total_y, col_width[i] - 1, total_line);
				pad.setColor(col_bgcolor[i].darker());
				pad.drawLine(x + col_width[i] - 1, total_y, x + col_width[i] - 1, total_y + total_line);
				pad.drawLine(x + 1, total_y + total_line, x + col_width[i] - 1, total_y + total_line);

				//Cycle through each char until it fits
				sTemp = col_total[i];
				while (fontmetrics.stringWidth(sTemp) > col_width[i]) {
					sTemp = sTemp.substring(0, sTemp.length() - 1);
				}

				//Display Column Text.
				pad.setColor(col_txtcolor[i]);
				int text_width = fontmetrics.stringWidth(sTemp);
				switch (col_align[i]) {
					case 1: //center
						pad.drawString(sTemp, x + (col_width[i] - text_width) / 2, total_y + fontmetrics.getHeight());
						break;
					case 2: //right
						pad.drawString(sTemp, x + col_width[i] - 3 - text_width, total_y + fontmetrics.getHeight());
						break;
					default: //default or left
						pad.drawString(sTemp, x + 2, total_y + fontmetrics.getHeight());
						break;
				}
			}
		}

		//Draw Optional Border
		if (borderwidth > 0) {
			switch (borderstyle) {
				case 1: //Raised
					for (i = 0; i < borderwidth; i++) {
						pad.setColor(bordercolor.brighter());
						pad.drawRect(i, i, WIDTH - 1 - 2 * i, HEIGHT - 1 - 2 * i);
						pad.setColor(bordercolor.darker());
						pad.drawLine(WIDTH - 1 - i, i, WIDTH - 1 - i, HEIGHT - 1 - i);
						pad.drawLine(1 + i, HEIGHT - 1 - i, WIDTH - 1, HEIGHT - 1 - i);
					}
					break;
				case 2: //Sunken
					for (i = 0; i < borderwidth; i++) {
						pad.setColor(bordercolor.darker());
						pad.drawRect(i, i, WIDTH - 1 - 2 * i, HEIGHT - 1 - 2 * i);
						pad.setColor(bordercolor.brighter());
						pad.drawLine(WIDTH - 1 - i, i, WIDTH - 1 - i, HEIGHT - 1 - i);
						pad.drawLine(1 + i, HEIGHT - 1 - i, WIDTH - 1, HEIGHT - 1 - i);
					}
					break;
				default:
					pad.setColor(bordercolor);
					for (i = 0; i < borderwidth; i++) {
						pad.drawRect(i, i, WIDTH - 1 - 2 * i, HEIGHT - 1 - 2 * i);
					}
					break; 
			}

		}

		//Paint Column Tip if necessary
		x = start_cell + rownum_width;
		for (i = startcol; (i < ncols) && (x < end_cell); i++, x += col_width[i - 1]) {
			if (col_displaytip[i]) {
				// A column with an empty tip shows nothing on hover.
				if (!col_tip[i].equals("")) {
					pad.setFont(c_font);
					fontmetrics = pad.getFontMetrics();
					int width2 = fontmetrics.stringWidth(col_tip[i]) + 6;
					int height2 = fontmetrics.getHeight() + 6;
					int x2 = x + 2;
					if (x2 + width2 > WIDTH - borderwidth) x2 = WIDTH - borderwidth - width2;
					pad.setColor(col_bgcolor[i].brighter());
					pad.fillRect(x2, y2, width2, height2);
					pad.setColor(col_txtcolor[i]);
					pad.drawRect(x2, y2, width2, height2);
					pad.setColor(col_txtcolor[i]);
					pad.drawString(col_tip[i], x2 + 3, y2 + 3 + fontmetrics.getHeight());
				}
			}
		}

		//Logic for Scrollbars
		boolean repaint = false;
		if (displayrows < nrows) {
			vscrollbar.setVisibleAmount(displayrows);
			// One block step scrolls half of the visible rows; the same applies to columns below.
			vscrollbar.setBlockIncrement(displayrows / 2);
			vscrollbar.setVisible(true);
			if (sbwidth == 0) {
				repaint = true;
				sbwidth = 15;
			}
		}
		if (displaycols < ncols) {
			hscrollbar.setVisibleAmount(displaycols);
			hscrollbar.setBlockIncrement(displaycols / 2);
			hscrollbar.setVisible(true);
			if (sbheight == 0) {
				repaint = true;
				sbheight = 15;
			}
		}

		//First paint: set up the scrollbars
		if (first) {
			vscrollbar.setMaximum(nrows);
			vscrollbar.setVisibleAmount(displayrows);
			vscrollbar.setBlockIncrement(displayrows / 2);
			vscrollbar.setBackground(scrollbarbgcolor);
			if (displayrows < nrows) {
				vscrollbar.setVisible(true);
				sbwidth = 15;
			}
			else {
				vscrollbar.setVisible(false);
				sbwidth = 0;
			}
			hscrollbar.setMaximum(ncols);
			hscrollbar.setVisibleAmount(displaycols);
			hscrollbar.setBlockIncrement(displaycols / 2);
			hscrollbar.setBackground(scrollbarbgcolor);
			if (displaycols < ncols) {
				hscrollbar.setVisible(true);
				sbheight = 15;
			}
			else {
				hscrollbar.setVisible(false);
				sbheight = 0;
			}
			first = false;
			repaint = true;
		}
		// The recursion is bounded: first is cleared once, and after that a reserve can only go
		// from 0 to 15, so painting stops after a few passes.
		if (repaint) {
			paint(g);
			return;
		}
		//Draw The Buffer
		g.drawImage(buffer, 0, 0, this);

	}

	/**
	 * Resolves the file against the code base and reads every line. A first pass finds the highest
	 * columnN key, so the column arrays can be sized; a second pass applies the settings. Any read
	 * error is printed, and whatever was applied before it stays in effect.
	 */
	private void get_gridpropsfromfile(String file){
		
		URL url = null;
		try{url = new URL(getCodeBase(),  file);}
		catch(MalformedURLException e) {System.out.println("Bad URL for File Location : " + file); return;}

		BufferedReader d = null;
		parameters=new Vector();
		try {			
			URLConnection c = url.openConnection();
			c.connect();
			d = new BufferedReader(new InputStreamReader(c.getInputStream(),enc));			
			while ((sTemp=d.readLine())!=null){
				parameters.addElement(sTemp);
			}	
			
			//Get the number of columns you need by using the column declaration.
			ncols=0;
			Enumeration enumeration = parameters.elements();
			while (enumeration.hasMoreElements()){
				sTemp=(String)enumeration.nextElement();
		        if (sTemp.startsWith("column")){
		            j=sTemp.indexOf(": ");
		            // Requires ": " between index 6 and 13, so "column" is followed by one to
		            // seven characters. For example, "column3: Name|0" gives 3.
		            if ((j>5)&&(j<14)) {
		                int colnum=verifyint(sTemp.substring(6,j));
		                if (colnum>ncols) ncols=colnum;
		            }
		        }
			}			
			init_columns();
			
			enumeration = parameters.elements();
			while (enumeration.hasMoreElements()){ //Process column settings
				sTemp=(String)enumeration.nextElement();
		        // Lines starting with "<!-" are treated as comments.
		        if (!sTemp.startsWith("<!-")){
		            String sTemp2=" ";
		            String sTemp3=" ";
		            j=sTemp.indexOf(": ");
		            // A line without ": " keeps the key " ", which matches no setting and is
		            // ignored.
		            if (j>0){
		                sTemp2=sTemp.substring(0,j).trim();
		                sTemp3=sTemp.substring(j+1).trim();
		            }
		            if ((sTemp2.startsWith("column"))&&(j<14)&&(j>5)) {
		                // "column12" maps to index 11, and out-of-range numbers are clamped to the
		                // first or last column.
		                int colnum=verifyint(sTemp2.substring(6))-1;
		                if (colnum<0) colnum=0;
		                if (colnum>=ncols) colnum=ncols-1;
		                set_column(colnum,sTemp3,false);
		            }
		            else{
		                // Any other key goes to set_param, which runs here after init_columns, so
		                // fixedwidths can fill col_fixedwidth.
		                set_param(sTemp2,sTemp3,false);
		            }
		        }				
			}			
		}
		catch (IOException e){System.out.println("IO Error:"+e.getMessage());}		
		finally {if (d!=null) try {d.close();} catch (IOException e2) {}}
	}
		
	/**
	 * Missing page parameters arrive as null, and each verify helper turns null into that
	 * setting's default.
	 */
	private void get_gridprops(){
		
		set_param("titlearea",getParameter("titlearea"),false);
		set_param("displaytotals",getParameter("displaytotals"),false);
		set_param("rownumbers",getParameter("rownumbers"),false);
		set_param("columnheadings",getParameter("columnheadings"),false);
		set_param("cellgrid",getParameter("cellgrid"),false);
		set_param("transcells",getParameter("transcells"),false);
		set_param("dateformat",getParameter("dateformat"),false);
		set_param("scrollbarbgcolor",getParameter("scrollbarbgcolor"),false);
		set_param("rownumbgcolor",getParameter("rownumbgcolor"),false);
		set_param("rownumtxtcolor",getParameter("rownumtxtcolor"),false);
		set_param("borderwidth",getParameter("borderwidth"),false);
		set_param("bordercolor",getParameter("bordercolor"),false);
		set_param("borderstyle",getParameter("borderstyle"),false);
		set_param("titletext",getParameter("titletext"),false);
		set_param("titlefont",getParameter("titlefont"),false);
		set_param("titlecolor",getParameter("titlecolor"),false);
		set_param("titlealign",getParameter("titlealign"),false);
		set_param("titlebgcolor",getParameter("titlebgcolor"),false);
		set_param("titleimage",getParameter("titleimage"),false);
		set_param("cellgridline",getParameter("cellgridline"),false);
		set_param("cellgridcolor",getParameter("cellgridcolor"),false);
		set_param("cellfont",getParameter("cellfont"),false);
		set_param("celltextcolor",getParameter("celltextcolor"),false);
		set_param("cellbgcolor",getParameter("cellbgcolor"),false);
		set_param("cell_mo_textcolor",getParameter("cell_mo_textcolor"),false);
		set_param("cell_mo_bgcolor",getParameter("cell_mo_bgcolor"),false);
		set_param("bgcolor",getParameter("bgcolor"),false);
		set_param("bgimage",getParameter("bgimage"),false);	

		//Get the number of columns you need.
		i=1;
		// Counts column1, column2… up to the first missing or empty one; columns after a gap are
		// never read.
		ncols=0;
        sTemp=getParameter("column"+i);
        boolean found = ((sTemp!=null)&&(!sTemp.equals("")));
        while (found){
            i++;
            ncols++;
            sTemp=getParameter("column"+i);
            found = ((sTemp!=null)&&(!sTemp.equals("")));
        }
		init_columns();
		for (i=0;i<ncols;i++){
		    set_column(i,getParameter("column"+(i+1)),false);
		}
		
		// Data-format settings come after init_columns, because fixedwidths writes into
		// col_fixedwidth.
		set_param("datafiletype",getParameter("datafiletype"),false);
		set_param("dataseperator",getParameter("dataseperator"),false);					
		set_param("fixedwidths",getParameter("fixedwidths"),false);
	}

	/**
	 * Matches the key case-insensitively against each known name in turn; an unknown key changes
	 * nothing. With paintgrid set, the grid is redrawn at once, but totals and insets are not
	 * recomputed.
	 */
	public void set_param(String type,String sTemp,boolean paintgrid){
	    if (type.equalsIgnoreCase("titlearea")) b_title = verifybool(sTemp,"false");
	    if (type.equalsIgnoreCase("displaytotals")) b_total = verifybool(sTemp,"true");
	    if (type.equalsIgnoreCase("rownumbers")) b_rownum = verifybool(sTemp,"true");
	    if (type.equalsIgnoreCase("columnheadings")) b_colhead = verifybool(sTemp,"true");
	    if (type.equalsIgnoreCase("cellgrid")) b_grid = verifybool(sTemp,"true");
	    if (type.equalsIgnoreCase("transcells")) b_trans = verifybool(sTemp,"false");
	    if (type.equalsIgnoreCase("datafiletype")) datafiletype = verifyint(sTemp);
	    if (type.equalsIgnoreCase("dataseperator")) dataseperator = verifystr(sTemp,",");
	    // A null date format is skipped, so the current pattern stays.
	    if ((type.equalsIgnoreCase("dateformat"))&&(sTemp!=null)) dateformat = new SimpleDateFormat(sTemp);
	    if (type.equalsIgnoreCase("scrollbarbgcolor")) scrollbarbgcolor = verifyclr(sTemp,"175,175,175",",");
	    if (type.equalsIgnoreCase("rownumbgcolor")) rownum_bgcolor = verifyclr(sTemp,"175,175,175",",");
	    if (type.equalsIgnoreCase("rownumtxtcolor")) rownum_txtcolor = verifyclr(sTemp,"0,0,0",",");
	    if (type.equalsIgnoreCase("borderwidth")) borderwidth = verifyint(sTemp);
	    if (type.equalsIgnoreCase("bordercolor")) bordercolor = verifyclr(sTemp,"255,255,255",",");
	    if (type.equalsIgnoreCase("borderstyle")) borderstyle = verifyint(sTemp);
	    if (type.equalsIgnoreCase("titletext")) t_text = verifystr(sTemp," ");
	    if (type.equalsIgnoreCase("titlefont")) t_font = verifyfnt(sTemp,"Arial,N,12",",");
	    if (type.equalsIgnoreCase("titlecolor")) t_color = verifyclr(sTemp,"0,0,0",",");
	    if (type.equalsIgnoreCase("titlealign")) t_align = verifyalign(sTemp);
	    if (type.equalsIgnoreCase("titlebgcolor")) t_bgcolor = verifyclr(sTemp,"255,255,255",",");
	    if (type.equalsIgnoreCase("titleimage")) t_image = downloadImage(sTemp);
	    if (type.equalsIgnoreCase("cellgridline")) c_gridline = verifyint(sTemp);
	    if (type.equalsIgnoreCase("cellgridcolor")) c_gridcolor = verifyclr(sTemp,"255,255,255",",");
	    // One setting sets both fonts: the cells use the given style, and the headers are forced
	    // toward bold by verifycolfnt.
	    if (type.equalsIgnoreCase("cellfont")) {
	    	c_font = verifyfnt(sTemp,"Arial,N,12",",");
			col_font = verifycolfnt(sTemp,"Arial,B,12",","); // ensure column header 
	    }															 // is bold as default
	    if (type.equalsIgnoreCase("celltextcolor")) c_textcolor = verifyclr(sTemp,"0,0,0",",");
	    if (type.equalsIgnoreCase("cellbgcolor")) c_bgcolor = verifyclr(sTemp,"255,255,255",",");
	    if (type.equalsIgnoreCase("cell_mo_textcolor")) c_mo_textcolor = verifyclr(sTemp,"0,0,0",",");
	    if (type.equalsIgnoreCase("cell_mo_bgcolor")) c_mo_bgcolor = verifyclr(sTemp,"255,255,255",",");
	    if (type.equalsIgnoreCase("bgcolor")) BgColor = verifyclr(sTemp,"255,255,255",",");
	    if (type.equalsIgnoreCase("bgimage")) bgimage = downloadImage(sTemp);
		// Widths are separated by "|", for example "10|5|8"; any values past ncols are ignored.
		if (type.equalsIgnoreCase("fixedwidths")){
		    if ((sTemp!=null)&&(!sTemp.equals(""))){
		        st = new StringTokenizer(sTemp,"|");
		        int i2=0;
		        while ((st.hasMoreTokens())&&(i2<ncols)){
		            col_fixedwidth[i2] = verifyint(st.nextToken());
		            i2++;		            
		        }
		    }
		}
		if (paintgrid){
			paint(getGraphics());
		}
	}

	/**
	 * Reads "|"-separated fields in a fixed order: text, type, background, text colour, width,
	 * alignment, url, target, symbol, decimal places, image, tip. Missing trailing fields get the
	 * same defaults as init_columns. StringTokenizer merges empty fields, so "a||b" shifts the
	 * later values one place left.
	 */
	public void set_column(int j,String sTemp,boolean paintgrid){
	    if ((sTemp!=null)&&(sTemp!="")&&(j<ncols)&&(j>=0)){
	        st = new StringTokenizer(sTemp,"|");
	        if (st.hasMoreTokens()) col_text[j]=st.nextToken(); else col_text[j]="";
	        if (st.hasMoreTokens()) col_datatype[j]=verifyint(st.nextToken()); else col_datatype[j]=0;
	        if (st.hasMoreTokens()) col_bgcolor[j]=verifyclr(st.nextToken(),"175,175,175",","); else col_bgcolor[j]=new Color(175,175,175);
	        if (st.hasMoreTokens()) col_txtcolor[j]=verifyclr(st.nextToken(),"0,0,0",","); else col_txtcolor[j]=new Color(0,0,0);
	        if (st.hasMoreTokens()) col_width[j]=verifyint(st.nextToken()); else col_width[j]=50;
	        if (st.hasMoreTokens()) col_align[j]=verifyalign(st.nextToken()); else col_align[j]=0;
	        if (st.hasMoreTokens()) col_url[j]=st.nextToken(); else col_url[j]="";
	        if (st.hasMoreTokens()) col_target[j]=st.nextToken(); else col_target[j]="_self";
	        if (st.hasMoreTokens()) col_sym[j]=st.nextToken(); else col_sym[j]="$";
	        if (st.hasMoreTokens()) col_decplaces[j]=verifyint(st.nextToken()); else col_decplaces[j]=2;
	        if (st.hasMoreTokens()) col_image[j]=downloadImage(st.nextToken()); else col_image[j]=null;	        
	        if (st.hasMoreTokens()) col_tip[j]=st.nextToken(); else col_tip[j]="";
			// A single space is the way to ask for no currency symbol, or for the default _self
			// target.
			if (col_sym[j].equals(" ")) col_sym[j]="";
			if (col_target[j].equals(" ")) col_target[j]="_self";
	    }
        if (paintgrid){
            paint(getGraphics());
        }
	}

	/**
	 * Must run after ncols is final and before set_column, fixedwidths or init_data. It replaces
	 * every per-column array, so earlier column settings are lost.
	 */
	private void init_columns(){
        col_bgcolor=new Color[ncols];
        col_image=new Image[ncols];
        col_text=new String[ncols];
        col_txtcolor=new Color[ncols];
        col_url=new String[ncols];
        col_target=new String[ncols];
        col_tip=new String[ncols];
        col_datatype=new int[ncols];
        col_width=new int[ncols];
        col_align=new int[ncols];
        col_sym=new String[ncols];
        col_decplaces=new int[ncols];
        col_total=new String[ncols];
        col_sorted=new int[ncols];
        col_displaytip=new boolean[ncols];
        col_fixedwidth=new int[ncols];
        i=0;		
        while (i<ncols){
            col_bgcolor[i]=new Color(175,175,175);
            col_image[i]=null;
            col_text[i]="";
            col_txtcolor[i]=new Color(0,0,0);
            col_url[i]="";
            col_target[i]="_self";
            col_tip[i]="";
            col_datatype[i]=0;
            col_width[i]=50;
            col_align[i]=0;
            col_sym[i]="$";
            col_decplaces[i]=2;
            col_total[i]="";
            col_sorted[i]=0;
            col_displaytip[i]=false;
            col_fixedwidth[i]=10;
			i++;
        }		
	}

	/**
	 * Each line, blank ones included, becomes one row, so nrows equals the line count. An empty
	 * line gives no tokens and keeps its placeholder cells.
	 */
	private void get_griddatafromfile(String file){
		
		URL url = null;
		try{url = new URL(getCodeBase(),  file);}
		catch(MalformedURLException e) {System.out.println("Bad URL for File Location : " + file); return;}

		BufferedReader d = null;
		parameters=new Vector();
		try {			
			URLConnection c = url.openConnection();
			c.connect();
			d = new BufferedReader(new InputStreamReader(c.getInputStream(),enc)) ;			
			nrows=0;			
			while ((sTemp=d.readLine())!=null){
				parameters.addElement(sTemp);
				nrows++;
			}			
			init_data();
			int i2=0;
			Enumeration enumeration = parameters.elements();
			while (enumeration.hasMoreElements()){
				sTemp=(String)enumeration.nextElement();
		        set_datarow(i2,sTemp,false);
				i2++;
			}			
		}
		catch (IOException e){System.out.println("IO Error:"+e.getMessage());}		
		finally {if (d!=null) try {d.close();} catch (IOException e2) {}}
	}


	/**
	 * Counts data1, data2… up to the first missing or empty one, sizes the data arrays, then
	 * parses each row.
	 */
	private void get_griddata(){
		//Get the number of rows you need.
		nrows=0;
		i=1;
		sTemp=getParameter("data"+i);
		boolean found = ((sTemp!=null)&&(!sTemp.equals("")));
		while (found){
		    i++;
		    nrows++;
		    sTemp=getParameter("data"+i);
		    found = ((sTemp!=null)&&(!sTemp.equals("")));
		}
		init_data();
		for (i=0;i<nrows;i++){
		    set_datarow(i,getParameter("data"+(i+1)),false);
		}
	}

	/**
	 * Cells start as a single space, the display order starts as the identity, and each cell's
	 * link comes from its column. Because of this, set_column has to have run first.
	 */
	private void init_data(){
        data=new String[nrows][ncols];
        data_url=new String[nrows][ncols];
        data_target=new String[nrows][ncols];
        data_images=new Image[nrows][ncols];
        data_mohighlight=new boolean[nrows][ncols];
        data_searchhighlight=new boolean[nrows][ncols];
        data_index=new int[nrows];
        num_sort=new double[nrows];
        date_sort=new Date[nrows];
        i=0;		
        while (i<nrows){
            data_index[i]=i;
            j=0;
            while (j<ncols){
                data[i][j]=" ";
                data_url[i][j]=col_url[j];
                data_target[i][j]=col_target[j];
                data_images[i][j]=null;
                data_mohighlight[i][j]=false;
                data_searchhighlight[i][j]=false;
               j++;
            }
 			i++;
       }

	}

	/**
	 * Delimited mode uses every character of dataseperator as a delimiter and merges runs of them,
	 * so an empty field shifts later values left, and extra fields are ignored. Fixed mode pads
	 * the line with spaces and cuts col_fixedwidth characters per column. For example, widths 10|5
	 * split "Smith     00042" into "Smith     " and "00042".
	 */
	public void set_datarow(int j,String sTemp,boolean paintgrid){
	    if ((sTemp!=null)&&(sTemp!="")&&(j<nrows)&&(j>=0)){
	        if (datafiletype==0){
	            st = new StringTokenizer(sTemp,dataseperator);
	            for (int i2=0;i2<ncols;i2++){
	                if (st.hasMoreTokens()) set_datavalue(i2,j,st.nextToken(),false);
	            }
	        }
	        if (datafiletype==1){
	            for (int i2=0;i2<ncols;i2++){
	                while (sTemp.length()<col_fixedwidth[i2]) sTemp=sTemp+" ";
	                String sTemp2=sTemp.substring(0,col_fixedwidth[i2]);
	                sTemp=sTemp.substring(col_fixedwidth[i2]);
	                if ((sTemp2!=null)&&(sTemp2!="")) set_datavalue(i2,j,sTemp2,false);
	            }
	        }
	    }
	    if (paintgrid){
	        calc_totals();
	        paint(getGraphics());
	    }
	}	

    /**
     * Removes URL, TARGET and IMG tags from the value and stores what they give in that cell's
     * url, target or image. For example, "<URL=page.htm>Report" stores page.htm as the link and
     * "Report" as the text. Each pass handles the tag at the first "<"; if that "<" does not start
     * a known tag, the loop stops and the rest stays as text.
     */
    public void set_datavalue(int i2,int j,String sTemp2,boolean paintgrid){
        if ((sTemp2!=null)&&(sTemp2!="")&&(j<nrows)&&(j>=0)&&(i2<ncols)&&(i2>=0)){
            int i3=sTemp2.indexOf("<");
            int i4;
            while (i3>-1){ //Function to handle <URL=> <TARGET=> etc.
                boolean tagfound=false;
                if (sTemp2.indexOf("<URL=")==i3){
                    if (i3>-1){
                        tagfound=true;
                        // The ">" is searched for from the start of the string. If none follows
                        // the tag, only the 5- or 8-character tag prefix is removed.
                        i4=sTemp2.indexOf(">");
                        if (i4>i3){
                            data_url[j][i2]=sTemp2.substring(i3+5,i4).trim();
                            sTemp2=sTemp2.substring(0,i3)+sTemp2.substring(i4+1);
                        }
                        else sTemp2=sTemp2.substring(0,i3)+sTemp2.substring(i3+5);
                    }
                    // Setting i3 to −1 stops the later branches from matching this same "<"; the
                    // next one is found only after the loop continues.
                    i3=-1;
                }
                if (sTemp2.indexOf("<TARGET=")==i3){
                    if (i3>-1){
                        tagfound=true;
                        i4=sTemp2.indexOf(">");
                        if (i4>i3){
                            data_target[j][i2]=sTemp2.substring(i3+8,i4).trim();
                            sTemp2=sTemp2.substring(0,i3)+sTemp2.substring(i4+1);
                        }
                        else sTemp2=sTemp2.substring(0,i3)+sTemp2.substring(i3+8);
                    }
                    i3=-1;
                }
                if (sTemp2.indexOf("<IMG=")==i3){
                    if (i3>-1){
                        tagfound=true;
                        i4=sTemp2.indexOf(">");
                        if (i4>i3){
                            String sTemp5=sTemp2.substring(i3+5,i4).trim();
                            if (sTemp5!=null) data_images[j][i2]=downloadImage(sTemp5);
                            sTemp2=sTemp2.substring(0,i3)+sTemp2.substring(i4+1);
                        }
                        else sTemp2=sTemp2.substring(0,i3)+sTemp2.substring(i3+5);
                    }
                    i3=-1;
                }
                if (!tagfound) break; //Any other '<' stays as cell text
                i3=sTemp2.indexOf("<");
            }
			// The stored text is trimmed, which also removes the padding left by fixed-width
			// fields.
			data[j][i2]=sTemp2.trim();
        }
        if (paintgrid){
            calc_totals();
            paint(getGraphics());
        }
    }
	
	/**
	 * A hit needs the pointer strictly inside a hotspot, so clicks on the edge pixels between
	 * cells do nothing. The grid is redrawn after every press.
	 */
	public void mousePressed(MouseEvent e) {
		if (started == false) return;
		int x2 = e.getX();
		int y2 = e.getY();
		Enumeration r = areadata.elements();
		while (r.hasMoreElements()) {
			Areadata tmp_area = (Areadata) r.nextElement();
			if ((x2 > tmp_area.getLeftx()) && (x2 < tmp_area.getRightx()) &&
			(y2 > tmp_area.getTopy()) && (y2 < tmp_area.getBottomy())) {
				switch (tmp_area.getType()) {
					case 1: //Column Title
						int i3 = tmp_area.getDatacol();
						// Sorting applies to one column at a time. Clicking the ascending column
						// makes it descending; any other click sorts ascending.
						int oldsort = col_sorted[i3];
						for (int i2 = 0; i2 < ncols; i2++) {
							col_sorted[i2] = 0;
						}
						if (oldsort == 1) col_sorted[i3] = 2;
						else col_sorted[i3] = 1;
						DataSort(i3);
						break;
					case 2: //Predefined Hotspot Area.
						int i4 = tmp_area.getDatacol();
						int i5 = tmp_area.getDatarow();
						// Only cells with a link other than "" or a single space respond to
						// clicks.
						if ((!data_url[i5][i4].equals("")) && (!data_url[i5][i4].equals(" "))) {
							// The target "javascript" runs the link text as script in the page. If
							// the JSObject bridge fails, the text is opened instead as a
							// javascript: URL.
							if (data_target[i5][i4].equalsIgnoreCase("javascript")){
								try {
									JSObject win = JSObject.getWindow(this);  
									win.eval(data_url[i5][i4]);
								}
								catch (Throwable js_error) {
                                    try {
                                        URL jsURL = new URL(getDocumentBase(),"javascript:"+data_url[i5][i4]);
                                        getAppletContext().showDocument(jsURL);
                                    }
                                    catch (MalformedURLException url_error) {
                                        url_error.printStackTrace();
                                    }
								}
							}
							else{
                                try {
									// Links are resolved against the page's address and opened in
									// the cell's target frame or window.
									URL newURL = new URL(getDocumentBase(), data_url[i5][i4]);
									getAppletContext().showDocument(newURL, data_target[i5][i4]);
                                }
                                catch (MalformedURLException url_error) {
                                    url_error.printStackTrace();
                                }
							}
						}
						break;
					default:
						break;
				}
			}
		}
		Graphics g2 = getGraphics();
		paint(g2);
		g2.dispose();
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {  
	}              

	public void mouseClicked(MouseEvent e) {  
	}

	/**
	 * Clears every tip and highlight flag, then sets the flags for the hotspot under the pointer.
	 * A repaint happens whenever a flag was on before or is set now, so hovering over a link cell
	 * redraws on each move.
	 */
	public void mouseMoved(MouseEvent e) {        
		if (started == false) return;
		int x2 = e.getX();
		int y2 = e.getY();
		boolean repaint_flag = false;
		Enumeration r = areadata.elements();
		for (int i2 = 0; i2 < ncols; i2++) {
			if (col_displaytip[i2] == true) {
				col_displaytip[i2] = false;
				repaint_flag = true;
			}
		}
		for (int i2 = 0; i2 < ncols; i2++) {
			for (int j2 = 0; j2 < nrows; j2++) {
				if (data_mohighlight[j2][i2] == true) {
					data_mohighlight[j2][i2] = false;
					repaint_flag = true;
				}
			}
		}
		while (r.hasMoreElements()) {
			Areadata tmp_area = (Areadata) r.nextElement();
			if ((x2 > tmp_area.getLeftx()) && (x2 < tmp_area.getRightx()) &&
			(y2 > tmp_area.getTopy()) && (y2 < tmp_area.getBottomy())) {
				switch (tmp_area.getType()) {
					case 1: //Column Title
						col_displaytip[tmp_area.getDatacol()] = true;
						repaint_flag = true;
						break;
					case 2: //Predefined Hotspot Area.
						int i3 = tmp_area.getDatacol();
						int i4 = tmp_area.getDatarow();
						if ((!data_url[i4][i3].equals("")) && (!data_url[i4][i3].equals(" "))) {
							data_mohighlight[i4][i3] = true;
							repaint_flag = true;
						}
						break;
					default:
						break;
				}
			}
		}
		if (repaint_flag == true) {
			Graphics g2 = getGraphics();
			paint(g2);
			g2.dispose();
		}
	}

	/**
	 * Scrollbar events arrive here through the older AWT event model. A hidden scrollbar resets
	 * its offset to 0, and returning true stops the event from going further.
	 */
	public boolean handleEvent(Event e) {
		if (e.target instanceof Scrollbar) {
			if (vscrollbar.isVisible()) startrow = vscrollbar.getValue();
			else startrow = 0;
			if (hscrollbar.isVisible()) startcol = hscrollbar.getValue();
			else startcol = 0;
			Graphics g2 = getGraphics();
			paint(g2);
			g2.dispose();
			return (true);
		}
		else return (super.handleEvent(e));
	}

	/**
	 * Loads the image relative to the code base and waits for it with a MediaTracker, so its size
	 * is known. It then copies the pixels into a new image built from memory. Every failure
	 * returns null, which callers treat as no image.
	 */
	public Image downloadImage(String src) {
		Image image = null;
		MediaTracker Mt = new MediaTracker(this);
		try {
			image = getImage(getCodeBase(), src);
			if (image == null) return null;
			Mt.addImage(image, 0);
			showStatus("Loading Image..."+src);
			Mt.waitForID(0);
			showStatus("");
		}
		catch (Exception e) {return null;}
		int width = image.getWidth(this);
		int height = image.getHeight(this);
		pixs = new int[width * height];
		PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, pixs, 0, width);
		try {pg.grabPixels();}
		catch (InterruptedException e) {
			System.err.println("interrupted waiting for pixels!:"+src);
			showStatus("Image loading error:"+src);
			return null;
		}
		if ((pg.status() & ImageObserver.ABORT) != 0) {
			System.err.println("image fetch aborted or errored:"+src);
			showStatus("Image loading error:"+src);
			return null;
		}
		Image im = createImage(new MemoryImageSource(width, height, pixs, 0, width));
		index = 0;
		return im;
	}

	/**
	 * Rounds to the given places and groups the integer part in threes with sep. For example,
	 * 1234.5 with 2 places scales to 123450, takes ".50" from the remainder, then builds ",234"
	 * and finally "1,234.50". Negative places count as 0.
	 */
	public static String DoubleToStr(double value,int places,String sep){
		
		int places2=0;
		long j,j2,value1,value2;
		String sTemp2;
		
		places2=Math.max(0,places);
		// Fast path for whole numbers under 1000 in size, which need no grouping. A value such as
		// 999.6 rounds to "1000" with no separator.
		if ((places2==0)&&(value<1000)&&(value>-1000)){
			return Math.round(value)+"";
		}		
		else{
			j=(long)Math.pow(10,places2);
			value1=Math.round(value*j);
			if (places2>0){
				j2=Math.abs(value1) % j;
				// Adding j pads the fraction with leading zeros. For example, a remainder of 5
				// with j = 100 gives "105", and dropping the 1 leaves ".05".
				sTemp2="."+((j2+j)+"").substring(1);
			}
			else sTemp2="";
			value1=value1/j;
			if (value1==0){
				// Values that round to less than 1 keep a leading zero and their sign. For
				// example, −0.4 gives "-0.40".
				if (value<0) sTemp2="-0"+sTemp2; else sTemp2="0"+sTemp2;
			}
			else if (value1>0){
				while (value1>=1){
					value2=(value1 % 1000)+1000;
					// Adding 1000 yields four digits, so dropping the first keeps three
					// zero-padded digits. The most significant group is printed without padding.
					if ((value2>=1000)&&(value1>=1000)) sTemp2=sep+(value2+"").substring(1)+sTemp2;
					else sTemp2=(value1 % 1000)+sTemp2;
					value1=value1/1000;
				}
			}
			else if (value1<0){
				while (value1<=-1){
					value2=(value1 % 1000)-1000;
					// For negatives, the remainder is negative, and subtracting 1000 gives, for
					// example, −1234. Dropping two characters leaves "234", and the last group
					// keeps its minus sign, so −1234.5 becomes "-1,234.50".
					if ((value2<=-1000)&&(value1<=-1000)) sTemp2=sep+(value2+"").substring(2)+sTemp2;
					else sTemp2=(value1 % 1000)+sTemp2;
					value1=value1/1000;
				}
			}
		}
		return sTemp2;
	}

	/**
	 * Null or empty input uses the default string. The value is tried first as a comma triple; a
	 * failed parse, or a component above 255 that the Color constructor rejects, gives black. A
	 * leading "#" or a known colour name then overrides that result. Negative components are made
	 * positive.
	 */
	public static Color verifyclr(String sTemp,String sTemp3,String sep){
	//Convert a string holding a color (3 integers 0-255 separated by sep, #rrggbb or a color name) to a color
	//Return the color (black by default).	
		int r=0,g=0,b=0;
		Color tmp_color;
		StringTokenizer st;
		if ((sTemp==null)||(sTemp.equals(""))) sTemp=sTemp3;
		try {sTemp=sTemp.trim();} catch (Exception e) {sTemp="0"+sep+"0"+sep+"0";}
		sTemp=verifystr(sTemp,sTemp3);
		tmp_color=new Color(0,0,0);		
		st=new StringTokenizer(sTemp,sep);
		try{
			if (st.hasMoreTokens()) {r = Math.abs(Integer.parseInt(st.nextToken()));}
			if (st.hasMoreTokens()) {g = Math.abs(Integer.parseInt(st.nextToken()));}
			if (st.hasMoreTokens()) {b = Math.abs(Integer.parseInt(st.nextToken()));}
			tmp_color = new Color(r,g,b);
		}
		catch (Exception e) {tmp_color=new Color(0,0,0);}
		if (sTemp.startsWith("#")) {
			// Three-digit hex is expanded by doubling each digit, so "#f80" is treated as
			// "#ff8800".
			if (sTemp.length()==4) sTemp="#"+sTemp.charAt(1)+sTemp.charAt(1)+sTemp.charAt(2)+sTemp.charAt(2)+sTemp.charAt(3)+sTemp.charAt(3);
			r=hexconvert(sTemp.substring(1,3));
			g=hexconvert(sTemp.substring(3,5));
			b=hexconvert(sTemp.substring(5,7));
			tmp_color = new Color(r,g,b);
		}
		if (sTemp.equalsIgnoreCase("red")) tmp_color = new Color(255,0,0);
		if (sTemp.equalsIgnoreCase("light red")) tmp_color = new Color(255,75,75);
		if (sTemp.equalsIgnoreCase("dark red")) tmp_color = new Color(100,0,0);
		if (sTemp.equalsIgnoreCase("green")) tmp_color = new Color(0,255,0);
		if (sTemp.equalsIgnoreCase("light green")) tmp_color = new Color(75,255,75);
		if (sTemp.equalsIgnoreCase("dark green")) tmp_color = new Color(0,100,0);
		if (sTemp.equalsIgnoreCase("blue")) tmp_color = new Color(0,0,255);
		if (sTemp.equalsIgnoreCase("light blue")) tmp_color = new Color(75,75,255);
		if (sTemp.equalsIgnoreCase("dark blue")) tmp_color = new Color(0,0,100);
		if (sTemp.equalsIgnoreCase("orange")) tmp_color = new Color(255,128,0);
		if (sTemp.equalsIgnoreCase("light orange")) tmp_color = new Color(255,175,100);
		if (sTemp.equalsIgnoreCase("dark orange")) tmp_color = new Color(208,104,0);
		if (sTemp.equalsIgnoreCase("yellow")) tmp_color = new Color(255,255,0);
		if (sTemp.equalsIgnoreCase("light yellow")) tmp_color = new Color(255,255,100);
		if (sTemp.equalsIgnoreCase("dark yellow")) tmp_color = new Color(200,200,0);
		if (sTemp.equalsIgnoreCase("pink")) tmp_color = new Color(255,128,128);
		if (sTemp.equalsIgnoreCase("light pink")) tmp_color = new Color(255,172,172);
		if (sTemp.equalsIgnoreCase("dark pink")) tmp_color = new Color(255,77,77);
		if (sTemp.equalsIgnoreCase("purple")) tmp_color = new Color(255,0,255);
		if (sTemp.equalsIgnoreCase("light purple")) tmp_color = new Color(255,100,255);
		if (sTemp.equalsIgnoreCase("dark purple")) tmp_color = new Color(140,0,140);
		if (sTemp.equalsIgnoreCase("grey")) tmp_color = new Color(127,127,127);
		if (sTemp.equalsIgnoreCase("light grey")) tmp_color = new Color(200,200,200);
		if (sTemp.equalsIgnoreCase("dark grey")) tmp_color = new Color(50,50,50);
		if (sTemp.equalsIgnoreCase("black")) tmp_color = new Color(0,0,0);
		if (sTemp.equalsIgnoreCase("white")) tmp_color = new Color(255,255,255);
		return tmp_color;
	}

	/**
	 * Reads the first two characters as hex digits, high digit first. For example, "A5" gives
	 * 10×16 + 5 = 165. Any character that is not a hex digit counts as 0, and input shorter than
	 * two characters gives 0.
	 */
	public static int hexconvert(String sTemp){
		int r;
		int g;
		try {sTemp=sTemp.trim();} catch (Exception e) {sTemp="00";}
		if (sTemp.length()<2) sTemp="00"; 
		r=0;g=0;
		if (sTemp.substring(0,1).equalsIgnoreCase("0")) {r=0;}
		if (sTemp.substring(0,1).equalsIgnoreCase("1")) {r=1;}
		if (sTemp.substring(0,1).equalsIgnoreCase("2")) {r=2;}
		if (sTemp.substring(0,1).equalsIgnoreCase("3")) {r=3;}
		if (sTemp.substring(0,1).equalsIgnoreCase("4")) {r=4;}
		if (sTemp.substring(0,1).equalsIgnoreCase("5")) {r=5;}
		if (sTemp.substring(0,1).equalsIgnoreCase("6")) {r=6;}
		if (sTemp.substring(0,1).equalsIgnoreCase("7")) {r=7;}
		if (sTemp.substring(0,1).equalsIgnoreCase("8")) {r=8;}
		if (sTemp.substring(0,1).equalsIgnoreCase("9")) {r=9;}
		if (sTemp.substring(0,1).equalsIgnoreCase("A")) {r=10;}
		if (sTemp.substring(0,1).equalsIgnoreCase("B")) {r=11;}
		if (sTemp.substring(0,1).equalsIgnoreCase("C")) {r=12;}
		if (sTemp.substring(0,1).equalsIgnoreCase("D")) {r=13;}
		if (sTemp.substring(0,1).equalsIgnoreCase("E")) {r=14;}
		if (sTemp.substring(0,1).equalsIgnoreCase("F")) {r=15;}
		if (sTemp.substring(1,2).equalsIgnoreCase("0")) {g=0;}
		if (sTemp.substring(1,2).equalsIgnoreCase("1")) {g=1;}
		if (sTemp.substring(1,2).equalsIgnoreCase("2")) {g=2;}
		if (sTemp.substring(1,2).equalsIgnoreCase("3")) {g=3;}
		if (sTemp.substring(1,2).equalsIgnoreCase("4")) {g=4;}
		if (sTemp.substring(1,2).equalsIgnoreCase("5")) {g=5;}
		if (sTemp.substring(1,2).equalsIgnoreCase("6")) {g=6;}
		if (sTemp.substring(1,2).equalsIgnoreCase("7")) {g=7;}
		if (sTemp.substring(1,2).equalsIgnoreCase("8")) {g=8;}
		if (sTemp.substring(1,2).equalsIgnoreCase("9")) {g=9;}
		if (sTemp.substring(1,2).equalsIgnoreCase("A")) {g=10;}
		if (sTemp.substring(1,2).equalsIgnoreCase("B")) {g=11;}
		if (sTemp.substring(1,2).equalsIgnoreCase("C")) {g=12;}
		if (sTemp.substring(1,2).equalsIgnoreCase("D")) {g=13;}
		if (sTemp.substring(1,2).equalsIgnoreCase("E")) {g=14;}
		if (sTemp.substring(1,2).equalsIgnoreCase("F")) {g=15;}
		r=g+(16*r);
		return r;
	}

	/**
	 * Only null and "" fall back to the default; a blank string made of spaces is returned as it
	 * is.
	 */
	public static String verifystr(String sTemp,String sTemp3){
	//Check if string is valid
		String sTemp2=" ";
		if ((sTemp!=null)&&(!sTemp.equals(""))) sTemp2=sTemp;
		else sTemp2=sTemp3;
		return sTemp2;
	}

	/**
	 * True only when the first character is "t" or "T", so "yes" or "1" mean false. Null or empty
	 * input uses the default text.
	 */
	public static boolean verifybool(String sTemp,String sTemp3){
	//Return the Boolean Value
		boolean flag=false;
		if ((sTemp==null)||(sTemp.length()<1)) sTemp=sTemp3;
		if (sTemp.toLowerCase().substring(0,1).equals("t")) flag=true;		
		return flag;
	}

	/**
	 * Any value that is null or not a plain integer gives 0. For example, "12px" gives 0.
	 */
	public static int verifyint(String sTemp){
	//Return the integer value
		int i2=0;
		String sTemp3;
		try {sTemp3=sTemp.trim();} catch (Exception e) {sTemp3="0";}
		try {i2 = Integer.parseInt(sTemp3);} catch (Exception e) {i2=0;}
		return i2;
	}

	/**
	 * Only the first letter counts: L gives 0, C gives 1 and R gives 2. Anything else, including
	 * null or empty input, means left.
	 */
	public static int verifyalign(String sTemp){
	//Return the alignment value
		int x=0;
		String sTemp3="0";
		try {sTemp3=sTemp.trim();} catch (Exception e) {sTemp3="left";}
		try {
			if (sTemp3.substring(0,1).equalsIgnoreCase("L")) {x=0;}
			if (sTemp3.substring(0,1).equalsIgnoreCase("C")) {x=1;}
			if (sTemp3.substring(0,1).equalsIgnoreCase("R")) {x=2;}
		}
		catch (Exception e) { x=0;}
		return x;
	}

	/**
	 * Reads "name,style,size", where the style is N, B, I, BI or IB. Fields that are missing fall
	 * back to Arial, N and size 10, not to the size in the default string. A size that is not a
	 * number gives Arial plain 10. A null spec becomes "Arial,N,10" in the catch, so the passed
	 * default applies only to an empty string.
	 */
	public static Font verifyfnt(String sTemp,String sTemp3,String sep){
		String sFontname = "Arial";
		String sFontstyle = "N";
		int iFontsize = 10;
		Font fTemp;		
		try {sTemp=sTemp.trim();} catch (Exception e) {sTemp=sFontname+sep+sFontstyle+sep+iFontsize;}
		String sTemp2=verifystr(sTemp,sTemp3);
		StringTokenizer st=new StringTokenizer(sTemp2,sep);
		try{
			if (st.hasMoreTokens()) {sFontname=st.nextToken();}
			if (st.hasMoreTokens()) {sFontstyle=st.nextToken().toUpperCase();}
			if (st.hasMoreTokens()) {iFontsize=Integer.parseInt(st.nextToken());}
			if (sFontstyle.equals("B")) fTemp=new Font(sFontname,Font.BOLD,iFontsize);
			else if (sFontstyle.equals("I")) fTemp=new Font(sFontname,Font.ITALIC,iFontsize);
			else if ((sFontstyle.equals("BI"))||(sFontstyle.equals("IB"))) fTemp=new Font(sFontname,Font.BOLD+Font.ITALIC,iFontsize);
			else fTemp=new Font(sFontname,Font.PLAIN,iFontsize);
		}
		catch (Exception e) {fTemp=new Font("Arial",Font.PLAIN,10);}
		 if (fTemp==null) {fTemp=new Font("Arial",Font.PLAIN,10);}
		return fTemp;
	}

	public static Font verifycolfnt(String sTemp,String sTemp3, String sep){
		String sFontname = "Arial";
		String sFontstyle = "B"; // default to bold for column header font
		int iFontsize = 10;
		Font fTemp;		
		try {sTemp=sTemp.trim();} catch (Exception e) {sTemp=sFontname+sep+sFontstyle+sep+iFontsize;}
		String sTemp2=verifystr(sTemp,sTemp3);
		StringTokenizer st=new StringTokenizer(sTemp2,sep);
		try{
			if (st.hasMoreTokens()) {sFontname=st.nextToken();}
			if (st.hasMoreTokens()) {sFontstyle=st.nextToken().toUpperCase();}
			if (st.hasMoreTokens()) {iFontsize=Integer.parseInt(st.nextToken());}
			if (sFontstyle.equals("B")) fTemp=new Font(sFontname,Font.BOLD,iFontsize);
			else if (sFontstyle.equals("I")) fTemp=new Font(sFontname,Font.ITALIC+Font.BOLD,iFontsize);
			else if ((sFontstyle.equals("BI"))||(sFontstyle.equals("IB"))) fTemp=new Font(sFontname,Font.BOLD+Font.ITALIC,iFontsize);
			else fTemp=new Font(sFontname,Font.BOLD,iFontsize);
		}
		catch (Exception e) {fTemp=new Font("Arial",Font.BOLD,10);}
		 if (fTemp==null) {fTemp=new Font("Arial",Font.BOLD,10);}
		return fTemp;
	}

	/**
	 * Returns 0.0 for null or text that does not parse. For example, "$1,200" gives 0.0 because of
	 * the symbol and comma, so numeric columns must hold plain numbers.
	 */
	public static double verifydbl(String sTemp){
	//Return the double value
		double x;
		String sTemp3="0.0";
		try {sTemp3=sTemp.trim();} catch (Exception e) {sTemp3="0.0";}
		try {x=Double.parseDouble(sTemp3);}
		catch (Exception e) {x=0.0;}
		return x;
	}

	/**
	 * Treats the line as vertical when x1 equals x2 and otherwise as horizontal at y1. Dotted
	 * draws a pixel every 2, short dash draws 2 pixels every 4, and long dash draws 4 pixels every
	 * 8, each dash style adding the end pixel. Style 0, 1 or any unknown style draws a solid line.
	 */
	public void drawgridline(Image whichImage,int x1,int y1,int x2,int y2,Color whichColor,int gridstyle){
		Graphics picture=whichImage.getGraphics();
		picture.setColor(whichColor);
		switch (gridstyle){
			case 1: { // The solid line.
		        picture.drawLine(x1,y1,x2,y2);
				break;
		  }
			case 2: { // Dotted.
				if (x1==x2){
					for (int i2=y1;i2<y2;i2+=2) picture.drawLine(x1,i2,x1,i2);
				}
				else{
					for (int i2=x1;i2<x2;i2+=2) picture.drawLine(i2,y1,i2,y1);
				}
				break;
			}
		    case 3: { // Short dash.
				if (x1==x2){
					for (int i2=y1;i2<y2-1;i2+=4) picture.drawLine(x1,i2,x1,i2+1);
		        picture.drawLine(x1,y2,x1,y2);
				}
				else{
					for (int i2=x1;i2<x2-1;i2+=4) picture.drawLine(i2,y1,i2+1,y1);
		        picture.drawLine(x2,y1,x2,y1);
				}
		      break;                             
		    }
		    case 4: { // Long dash.
				if (x1==x2){
					for (int i2=y1;i2<y2-1;i2+=8) picture.drawLine(x1,i2,x1,i2+3);
		        picture.drawLine(x1,y2,x1,y2);
				}
				else{
					for (int i2=x1;i2<x2-1;i2+=8) picture.drawLine(i2,y1,i2+3,y1);
		        picture.drawLine(x2,y1,x2,y1);
				}
		      break;                             
		    }
			default: { // The solid line.
					picture.drawLine(x1,y1,x2,y2);
				break;
			}
		}
		picture.dispose();
	}

	/**
	 * Fills the key array that matches the column type, then sorts data_index ascending. For
	 * descending order, the result is reversed by swapping ends, so 5 rows swap positions 0↔4 and
	 * 1↔3. Type 3 parses the raw cell text just like type 1. The sort starts from the current
	 * order, not from the original file order.
	 */
	public void DataSort(int whichcol){
		int i2=0,j2=0;
		switch (col_datatype[whichcol]){
			case 0: {
				Ssort(0,nrows-1,whichcol);
				break;
			}
			case 1: {
				for (i2=0;i2<nrows;i2++){
					try {num_sort[i2]=Double.parseDouble(data[i2][whichcol]);}
					catch (Exception e) {num_sort[i2]=0;}
				}
				Nsort(0,nrows-1);
				break;
			}
			case 2: {
				for (i2=0;i2<nrows;i2++){
					// Dates are parsed with the configured dateformat pattern; any cell that fails
					// to parse takes default_date.
					try {date_sort[i2]=dateformat.parse(data[i2][whichcol]);}
		            catch (Exception e) {date_sort[i2]=default_date;}
				}
				Dsort(0,nrows-1);
				break;
			}
			case 3: {
				for (i2=0;i2<nrows;i2++){
					try {num_sort[i2]=Double.parseDouble(data[i2][whichcol]);}
					catch (Exception e) {num_sort[i2]=0;}
				}
				Nsort(0,nrows-1);
				break;
			}
			default: {
				Ssort(0,nrows-1,whichcol);
				break;
			}
		}
		if (col_sorted[whichcol]==2){
			for (i2=0;i2<nrows/2;i2++){
				j2=data_index[nrows-i2-1];
				data_index[nrows-i2-1]=data_index[i2];
				data_index[i2]=j2;
			}
		}
	}

	/**
	 * Quicksort over positions lb..ub of data_index, comparing num_sort at the stored rows. The
	 * middle element is the pivot and is moved to ub while the range is partitioned. Two-element
	 * ranges are settled by a single compare and swap.
	 */
	public void Nsort(int lb,int ub){
		int low=lb,high=ub,s=0;
		double pivot;
		int i2;
		if (low>=high) return;
		if (low==high-1){
			if (num_sort[data_index[low]]>num_sort[data_index[high]]){
				s=data_index[low];
				data_index[low]=data_index[high];
				data_index[high]=s;
			}
			return;
		}
		pivot=num_sort[data_index[(low+high)/2]];
		i2=data_index[(low+high)/2];
		data_index[(low+high)/2]=data_index[high];
		data_index[high]=i2;
		while (low<high){
			while (num_sort[data_index[low]]<=pivot && low<high) low++;
			while (pivot<=num_sort[data_index[high]] && low<high) high--;
			if (low<high){
				s=data_index[low];
				data_index[low]=data_index[high];
				data_index[high]=s;
			}
		}
		// Puts the pivot back at its final position, where low and high have met, then sorts each
		// side on its own.
		data_index[ub]=data_index[high];
		data_index[high]=i2;
		Nsort(lb,low-1);
		Nsort(high+1,ub);
	}

	/**
	 * The same quicksort as Nsort, ordering rows by their date_sort values with before, after and
	 * equals.
	 */
	public void Dsort(int lb,int ub){
		int low=lb,high=ub,s=0;
		Date pivot=null;
		int i2;
		if (low>=high) return;
		if (low==high-1){
			if (date_sort[data_index[low]].after(date_sort[data_index[high]])){
				s=data_index[low];
				data_index[low]=data_index[high];
				data_index[high]=s;
			}
			return;
		}
		pivot=date_sort[data_index[(low+high)/2]];
		i2=data_index[(low+high)/2];
		data_index[(low+high)/2]=data_index[high];
		data_index[high]=i2;
		while (low<high){
			while (date_sort[data_index[low]].before(pivot) && low<high) low++;
			while ((pivot.before(date_sort[data_index[high]]) || pivot.equals(date_sort[data_index[high]])) && low<high) high--;
			if (low<high){
				s=data_index[low];
				data_index[low]=data_index[high];
				data_index[high]=s;
			}
		}
		data_index[ub]=data_index[high];
		data_index[high]=i2;
		Dsort(lb,low-1);
		Dsort(high+1,ub);
	}

	/**
	 * The same quicksort, comparing the upper-cased cell text. Case is ignored, so "apple" and
	 * "Apple" are equal, and other characters follow their code-unit order.
	 */
	public void Ssort(int lb,int ub,int whichcol){
		int low=lb,high=ub,s=0;
		String pivot="";
		int i2;
		if (low>=high) return;
		if (low==high-1){
			if (data[data_index[low]][whichcol].toUpperCase().compareTo(data[data_index[high]][whichcol].toUpperCase())>0){
				s=data_index[low];
				data_index[low]=data_index[high];
				data_index[high]=s;
			}
			return;
		}
		pivot=data[data_index[(low+high)/2]][whichcol].toUpperCase();
		i2=data_index[(low+high)/2];
		data_index[(low+high)/2]=data_index[high];
		data_index[high]=i2;
		while (low<high){
			while (data[data_index[low]][whichcol].toUpperCase().compareTo(pivot)<=0 && low<high) low++;
			while (pivot.compareTo(data[data_index[high]][whichcol].toUpperCase())<=0 && low<high) high--;
			if (low<high){
				s=data_index[low];
				data_index[low]=data_index[high];
				data_index[high]=s;
			}
		}
		data_index[ub]=data_index[high];
		data_index[high]=i2;
		Ssort(lb,low-1,whichcol);
		Ssort(high+1,ub,whichcol);
	}

	/**
	 * Sums every row of each numeric column, not just the visible rows; cells that do not parse
	 * add 0. The sum is formatted as the cells are, for example 1500 with 2 places and symbol "$"
	 * gives "$1,500.00". Text and date columns are left untouched.
	 */
	public void calc_totals(){
		int i2=0,i3;
		double total;
		for (i3=0;i3<ncols;i3++){
			if ((col_datatype[i3]==1)||(col_datatype[i3]==3)){
				total=0;
				i2=0;
				while (i2<nrows){
					total+=verifydbl(data[i2][i3]);
					i2++;
				}
				col_total[i3]=DoubleToStr(total,col_decplaces[i3],",");
				if (col_datatype[i3]==3) col_total[i3]=col_sym[i3]+col_total[i3];
			}
		}
	}
	
	/**
	 * Repeats the layout sums from paint. The left inset is the border plus the row-number strip,
	 * and the top inset is the border plus the title band plus the header height plus 2. It runs
	 * only from start, so its values reflect the settings at that moment.
	 */
	public void calc_insets(){
		Binset=borderwidth;
		Rinset=borderwidth;
		Linset=borderwidth;
		
		if (b_rownum) {
			pad.setFont(col_font);
			fontmetrics = pad.getFontMetrics();
			sTemp = "  " + nrows + " ";
			Linset += fontmetrics.stringWidth(sTemp);
		}
		
		Tinset=borderwidth;
		int image_width = 0;
		int image_height = 0;

		//Allow for the title area
		if (b_title) {
			image_height = 0;
			image_width=0;
			if (t_image != null) {
				image_width = t_image.getWidth(Iobs);
				image_height = t_image.getHeight(Iobs);
			}
			pad.setFont(t_font);
			fontmetrics = pad.getFontMetrics();
			if ((fontmetrics.getHeight() + 4) > image_height) image_height = fontmetrics.getHeight() + 4;
			Tinset+=image_height;
		}
			
		//Allow for the column headings
		if (b_colhead) {
			image_height = 0;
			pad.setFont(col_font);
			fontmetrics = pad.getFontMetrics();
			for (i = 0; i < ncols; i++) {
				if ((col_image[i] != null) && (col_image[i].getHeight(Iobs)>image_height))
					image_height = col_image[i].getHeight(Iobs);
			}

			if ((fontmetrics.getHeight() + 3) > image_height) 
				image_height = fontmetrics.getHeight() + 3;

			// The +1 and +1 match paint's header band of image_height + 1 and the one-pixel gap
			// below it.
			Tinset+=image_height+1;
			Tinset+=1;
		}		
	}

}
