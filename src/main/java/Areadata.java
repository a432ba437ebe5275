/**
 * Immutable record of one painted hotspot, holding its grid column and row and a rectangle whose
 * edges the constructor takes as top, left, bottom, right, so callers pass y before x. Only
 * getters follow, so nothing changes after construction.
 */
public class Areadata {

	//One hotspot of the grid: type 1=Column Title (row -1), 2=Data Cell
	private int datacol, datarow;
	private int topy, leftx, bottomy, rightx;
	private int type;

	public Areadata(int datacol, int datarow, int topy, int leftx, int bottomy, int rightx, int type) {
		this.datacol = datacol;
		this.datarow = datarow;
		this.topy = topy;
		this.leftx = leftx;
		this.bottomy = bottomy;
		this.rightx = rightx;
		this.type = type;
	}

	public int getDatacol() {
		return datacol;
	}

	public int getDatarow() {
		return datarow;
	}

	public int getTopy() {
		return topy;
	}

	public int getLeftx() {
		return leftx;
	}

	public int getBottomy() {
		return bottomy;
	}

	public int getRightx() {
		return rightx;
	}

	public int getType() {
		return type;
	}

}
