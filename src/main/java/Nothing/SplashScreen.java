package Nothing;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Nothing.main.Game;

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
		Game.eventQueue.removeAllElements();
		Game.frameCount = 0;
		Game.screenEffect.reset();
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
		if (finished && Game.screenEffect.isRunning())
		{
			// finished is set on the first call; later calls wait here while the fade it started
			// runs, then fadeStep counts on.
			return;
		}

		if (fadeStep > 51)
		{
			MainMenuScreen.getInstance().show();
			//清空图片
			cornerIcon = null;
			footerIcon = null;
		}
		else if (fadeStep == 0)
		{
			Game.touchInput.disable();
			finished = true;
			Game.screenEffect.fadeIn(0);
		}

		fadeStep++;
	}

	/**
	 * 绘制开始画面
	 */
	public final void paint(Graphics g)
	{
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, Game.screenWidth,
					Game.screenHeight);
			if(fadeStep>1){
				// Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, so each image is centred on its
				// point.
				g.drawImage(logoImage, Game.centerX, Game.centerY, 3);
				g.drawImage(cornerIcon,
						Game.centerX +25,
						Game.centerY+25, 3);
				g.drawImage(footerIcon, 
						Game.screenWidth >> 1,
						Game.screenHeight  - 30,
								3);
			}
	}
}
