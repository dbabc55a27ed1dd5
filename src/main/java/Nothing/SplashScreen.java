package Nothing;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Nothing.main.MainCanvas;

/**
 * 游戏开始画面，显示logo。
 */
public final class SplashScreen extends BaseScreen
{

	/** 单态模式 */
	private static SplashScreen instance;
	/**
	 * 开始画面步骤
	 * 0：无
	 */
	public int fadeStep = 0;

	/*
	 * 画面元件
	 */
	/** 角标图片 */
	private static Image cornerIcon;
	/** 底部图片 */
	private static Image footerIcon;
	/** logo图片 */
	public static Image logoImage;
	/**
	 * true：已经开始画面
	 */
	public static boolean finished = false;

	/**
	 * 获取单态类实例
	 * 
	 * @return
	 */
	public static SplashScreen getInstance()
	{
		if (instance == null)
		{
			instance = new SplashScreen();
			return instance;
		}
		return instance;
	}

	/**
	 * 显示
	 */
	public final void show()
	{
		//清空
		MainCanvas.eventQueue.removeAllElements();
		MainCanvas.frameCounter = 0;
		MainCanvas.screenEffect.reset();
		LevelSelectScreen.needsRefresh = true;
		try
		{
			cornerIcon = Image.createImage("/on/4.on");
			footerIcon = Image.createImage("/on/3.on");
			logoImage = Image.createImage("/on/1.on");
		}
		catch (IOException e)
		{
			// On IOException the image fields keep whatever values they held before.
			e.printStackTrace();
		}
		super.show();
	}

	/**
	 * 更新开始画面步骤
	 */
	public final void update()
	{
		// 已经开始（避免重复处理开始界面）
		if (finished)
		{
			// finished is static and set on the first call, so later calls return before fadeStep
			// changes.
			return;
		}

		if (fadeStep > 51)
		{
			LevelSelectScreen.getInstance().show();
			//清空图片
			cornerIcon = null;
			footerIcon = null;
		}
		else if (fadeStep == 0)
		{
			MainCanvas.touchInput.disable();
			finished = true;
			MainCanvas.screenEffect.fadeIn(0);
		}

		fadeStep++;
	}

	/**
	 * 绘制开始画面
	 */
	public final void paint(Graphics g)
	{
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, MainCanvas.screenWidth,
					MainCanvas.screenHeight);
			if(fadeStep>1){
				// Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, so each image is centred on its
				// point.
				g.drawImage(logoImage, MainCanvas.centerX, MainCanvas.centerY, 3);
				g.drawImage(cornerIcon,
						MainCanvas.centerX +25,
						MainCanvas.centerY+25, 3);
				g.drawImage(footerIcon, 
						MainCanvas.screenWidth >> 1,
						MainCanvas.screenHeight  - 30,
								3);
			}
	}
}
