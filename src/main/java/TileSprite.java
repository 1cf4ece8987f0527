import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图素相关操作，本程序中一般用来做动画
 */
public class TileSprite {

	String imagePath;
	Image image;
	short width;
	short height;
	short cellWidth;
	short cellHeight;
	byte columns;
	byte rows;
	byte frameCount;
	static final int maxCells = 8192;
	static final int frameFlag = 2;
	public TileSprite(String path, int width, int height) {//构造函数：对象初始化
		this.width = 0;
		this.height = 0;
		cellWidth = 0;
		cellHeight = 0;
		columns = 0;
		rows = 0;
		frameCount = 0;
		// A zero cell size or a null path leaves image null and all sizes zero, and an image that
		// fails to load leaves it null too, so draw then does nothing.
		if (width == 0 || height == 0 || path == null)
			return;
		imagePath = path;
		// Cell sizes pass through byte, so only 1 to 127 keep their value.
		cellWidth = (short)(byte)width;
		cellHeight = (short)(byte)height;
		
		image = loadImage(path);//会创建一个图片
		if (image == null)
			return;
			
		this.width = (short)image.getWidth();
		this.height = (short)image.getHeight();
		columns = (byte)(this.width / cellWidth);
		rows = (byte)(this.height / cellHeight);
		frameCount = (byte)(columns * rows);
	}

	/**
	 * 图素动画画法
	 * @param g 图形
	 * @param x 画的位置坐标x
	 * @param y 画的位置坐标y
	 * @param frame 想要画在（x,y)坐标系的哪一帧动画
	 * @param manner DirectGraphics的变换值，0表示不变换；非0时帧序号倒序取
	 */
	public void draw(Graphics g, int x, int y, int frame, int manner) {
		
		if(image==null){
			return;
		}
		if(manner!=0){
			// Reverses the frame order: with 8 frames, frame 1 becomes frame 6.
			frame = columns * rows - 1 - frame;
		}
		// Frames run row by row: with 4 columns, frame 6 is at column 2, row 1.
		int u = cellWidth * (frame % columns);/* 截取区域左上角的横坐标 */
		int v = cellHeight * (frame / columns);/* 截取区域左上角的纵坐标 */
		/**
		 * 在(x,y)处设置宽度为cellWidth、高度为cellHeight的裁剪区域，
		 * 再将整张图偏移(u,v)绘制，使该帧正好落在裁剪区域内
		 */
		g.setClip(x, y, cellWidth, cellHeight);
		if(manner==0){
			g.drawImage(image, x-u, y-v, Graphics.TOP | Graphics.LEFT);
		}else {
			//使用Nokia DirectGraphics按变换值绘制
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			dg.drawImage(image, x-u, y-v, Graphics.TOP | Graphics.LEFT, manner);
		}
		// Resets the clip to the full screen after each frame.
		g.setClip(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
	}

	public static Image loadImage(String path) {
		Image img = null;
		try {
			if(path.startsWith("/")){//以“/”开头的直接作为资源路径加载
				img = Image.createImage(path);
			}else{//否则从img.pkg资源包中读取
				byte[] bp_Bytes = GameConfig.takeResource("/img.pkg", path);
				img = Image.createImage(bp_Bytes, 0, bp_Bytes.length);
			}
		} catch (Exception e) {
			System.out.println("name:"+path);
			e.printStackTrace();
		}
		// Null when loading fails.
		return img;
	}

}
