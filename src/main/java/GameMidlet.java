/*
 * Entry point of the MIDP game: startApp gets the Display, builds the BattleCanvas only once,
 * starts its thread and shows it; pauseApp stops that thread, and destroyApp or a startup error
 * ends the program through exit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 本类是游戏程序的入口类，java的应用程序大多都是从主函数开始（如“HelloWorld”程序），
 * 但是，java的MIDP程序却是从类开始；类似于java中的Applet程序
 * 我们可以把GameMidlet类看作与Applet相同
 */
public final class GameMidlet extends MIDlet {

	private BattleCanvas canvas;//游戏主画布
    public Display display;//显示对象
    static final int defaultFlag = 1;
    public static boolean started = false;
    public GameMidlet() {
        display = null;
        canvas = null;
    }
    
    /**
     * 程序开始应用函数；而且在系统切换软件回来之后也会调用这个函数来执行程序（回复功能）
     */
    protected void startApp() {
        display = Display.getDisplay(this);//获得程序显示对象
        try 
        {
        	if (canvas == null)
        		canvas = new BattleCanvas(this);//如果游戏画布不存在，则实例化一个新的画布
        		// Only the construction is under the if, so every resume restarts the canvas
        		// thread and shows the canvas again.
        		canvas.startThread();//启动画布
        		display.setCurrent(canvas);//设置canvas为当前显示
        }
        catch (Exception _ex) 
        {
        	_ex.printStackTrace();
        	// Any exception while creating or starting the canvas ends the program.
        	exit();
        }
    }

    /**
     * 此函数不同于destroy函数，它是暂停程序，而destroy却是“不玩游戏，移去游戏”
     * 当手机收到短信息或系统感到承受不了多个程序同时运行时，就会暂停游戏去响应系统程序
     */
    protected void pauseApp() {
    	canvas.stopThread();//暂停canvas的运行
    }

    /**
     * 摧毁应用程序：用于“退出游戏”，参数unconditional表示是否无条件销毁
     */
    protected void destroyApp(boolean unconditional){
    	exit();//通知系统销毁本程序
    }

    public void exit() {
        notifyDestroyed();//通知系统摧毁程序
    }
}
