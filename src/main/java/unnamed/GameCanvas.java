/*
 * Plays a start-up animation on a 240x320 full-screen canvas: a logo, a sliding background that
 * fades to black, four clips in which a character picture, two camera pictures and a name band
 * slide in and out, then a closing scene, after which cMIDlet.screen is shown. The constructor
 * starts a thread that requests and waits for one paint about every 50 ms, and paint both draws
 * and advances the stage field. Each stage loads the images the next one needs and nulls its own,
 * and the loop ends when paint clears the thread field.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 开场动画画布
 */
public final class GameCanvas extends Canvas implements Runnable {
	
	private int width;
	private int height;
	/**
	 * Incremented once per loop in run; paint alternates the border image every two frames through
	 * (frame >> 1) % 2.
	 */
	private int frame = 0;
	/**
	 * Doubles each stage -1 frame until it passes 66 (1, 2, 4 … 64, 128), so the background slides
	 * down and stops at y 78.
	 */
	private int offsetY = 1;
	private Image[] frameImages = new Image[2];
	private Image[] backImages = new Image[2];
	private Image[] cameraImages = new Image[2];
	private Image[] characterImages = new Image[2];
	private Image[] roleBackImages = new Image[4];
	/**
	 * Indexed by stage; each clip loads its successor's role picture and background and nulls its
	 * own.
	 */
	private Image[] roleImages = new Image[4];
	private Image[] fireImages = new Image[3];
	private Image nameImage;
	private Image bongImage;
	private Thread thread;
	private static GameCanvas instance;
	private int fireFrame = 0;
	/**
	 * Bottom anchor for the fire images; stage 4 moves it to 320, the screen bottom, once the bong
	 * frames start.
	 */
	private int fireY = 400;
	/**
	 * Per-frame pixel step for the role: lowered by 1 while it slides in, raised by 2 while it
	 * leaves, reset to 30 for each clip.
	 */
	private int roleSpeed = 30;
	private int nameSpeed = 30;
	/**
	 * Pixels per frame for the camera pictures; the fourth clip uses 50.
	 */
	private int cameraStep = 40;
	private int roleX = 0;
	private int nameX = 240;
	private int cameraX1 = 0;
	private int cameraX2 = 0;
	// -2为加载logo,-1为背景淡入,0-4为动画剪辑
	private int stage = -2;
	
	private int introX = 0;
	/**
	 * Frames spent in stage 4; drives the bong frames, the fire and the final hand-off.
	 */
	private int timer = 0;
	private int logoTimer = 0;
	private Image logoImage = null;
	
	/**
	 * Creates the canvas on first call; synchronized so concurrent first calls through this method
	 * share one instance.
	 */
	public static synchronized GameCanvas getInstance() {
		if (instance == null) {
			instance = new GameCanvas();
		}
		return instance;
	}
	
	/**
	 * Loads the border frames and first background before starting the render thread, so the first
	 * paint can use them; a load failure is only printed.
	 */
	public GameCanvas() {
		setFullScreenMode(true);
		width = 240;
		height = 320;
		try {
			for (int i = 0; i < frameImages.length; i++) {
				frameImages[i] = Image.createImage("/kuang" + i + ".png");
			}
			backImages[0] = Image.createImage("/back0.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		thread = new Thread(this);
		thread.start();
	}
	/**
	 * Renders at most one frame per 50 ms: serviceRepaints waits for paint to finish, so elapsed
	 * includes drawing and only the remainder is slept.
	 */
	public void run() {
		while (thread != null) {
			long time = System.currentTimeMillis();
			frame++;
			repaint();
			serviceRepaints();
			long elapsed = System.currentTimeMillis() - time;
			if (elapsed < 50) {
				try {
					Thread.sleep(50 - elapsed);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	/**
	 * Each call both draws and advances the animation, so stage and the position fields change
	 * only here. The black fill clears the previous frame and leaves black as the colour of the
	 * later fillRect masks.
	 */
	protected final void paint(Graphics g) {
		g.setColor(0x0);
		g.fillRect(0, 0, width, height);
		if (stage < 4) {
			// 画出画面边框
			g.drawImage(frameImages[(frame >> 1 ) % 2], 0, 0, Graphics.TOP | Graphics.LEFT);
			// 画出后景
			if (stage > -1) {
				// Clip backgrounds sit in the 180-pixel band starting at y 50.
				g.setClip(0, 50, 240, 180);
				g.drawImage(roleBackImages[stage], 0, 50, Graphics.TOP | Graphics.LEFT);
			}
			// Later clip drawing is confined to y 36 to 256, inside the border.
			g.setClip(0, 36, 240, 220);
		}

		switch (stage) {
		case -2: {
			g.setClip(0, 0, width, height);
			g.setColor(0xffffff);
			g.fillRect(0, 0, width, height);
			// The logo loads on the first paint of this stage and is drawn from the second on.
			if (logoImage == null) {
				try {
					logoImage = Image.createImage("/bbox.png");
				} catch (Exception ex) {
					// Any load failure leaves paint as an unchecked exception carrying the cause's
					// text.
					throw new NullPointerException("加载星河logo的时候错误！！" + ex);
				}
			} else {
				g.drawImage(logoImage, width / 2, height / 2, Graphics.HCENTER
						| Graphics.VCENTER);
			}
			// After 30 increments, the 31st paint moves on to stage -1 and drops the logo.
			if (logoTimer< 30) {
				logoTimer++ ;
			} else{
				stage = -1;
				logoImage = null;
				logoTimer = 0;
			}
			break;
		}
		case -1: {
			// 初始化背景
			offsetY += offsetY > 66 ? 0 : offsetY;
			g.drawImage(backImages[0], 0, offsetY - 50, Graphics.TOP
					| Graphics.LEFT);
			if (frame > 22) {
				// updateFade darkens the screen over these paints; only when it reports completion
				// are the first clip's images loaded, so the switch happens behind solid black.
				if (FadeTransition.updateFade(g, true, 2)) {
					stage++;
					// 释放已经使用后的背景资源
					backImages[0] = null;
					// 加载动画图片
					roleImages[0] = loadImage("role0.png");
					roleBackImages[0] = loadImage("roleback0.png");
					nameImage = loadImage("name.png");
					cameraImages[0] = loadImage("camera0.png");
					cameraImages[1] = loadImage("camera1.png");
				}
			}
			break;
		}
		// 动画剪辑1
		case 0: {
			// 画出角色1
			int adjustSpeed = 0;
			// Traced from roleX 0 and speed 30: 29, 57, 84, 110, 135, 159, 182, then 1 pixel a
			// frame to 190, then 215, 242 … 622, which passes 620 on the 27th frame.
			if (roleX > 165 && roleX < 190) {
				adjustSpeed = 1;
			} else if (roleX < 190) {
				roleSpeed--;
				adjustSpeed = roleSpeed;
			} else {
				roleSpeed += 2;
				adjustSpeed = roleSpeed;
			}
			roleX += adjustSpeed;
			// The RIGHT anchor makes roleX the picture's right edge, so it enters from the left.
			g.drawImage(roleImages[0], roleX, -10, Graphics.RIGHT | Graphics.TOP);

			// 画出镜头图1
			g.drawImage(cameraImages[0], cameraX1 += cameraStep, 30, Graphics.RIGHT
					| Graphics.TOP);
			// The first camera picture moves right 40 per frame, and this rectangle blacks out
			// everything right of its edge.
			g.fillRect(cameraX1, 0, 240 - cameraX1, 320);

			// 画出镜头图2
			if (roleX >= 195) {
				// Starts once the role reaches 195 (first at 215) and moves 10 faster; the fill
				// blacks out x from 0 to 220 left of its right edge.
				g.drawImage(cameraImages[1], cameraX2 += (cameraStep + 10), 30,
						Graphics.RIGHT | Graphics.TOP);
				g.fillRect(0, 0, cameraX2 - 220, 320);
			}
			// 画出名字
			if (nameX > 75 && nameX < 100) {
				// The name eases left from 240: 211, 183, 156, 130, 105, 81, then 1 pixel a frame
				// to 75, then accelerates away.
				adjustSpeed = 1;
			} else if (nameX > 100) {
				nameSpeed--;
				adjustSpeed = nameSpeed;
			} else {
				nameSpeed += 2;
				adjustSpeed = nameSpeed;
			}
			nameX -= adjustSpeed;
			// setClip replaces the band clip, limiting the name to a 155x77 window that moves with
			// it.
			g.setClip(nameX, 200, 155, 77);
			// nameImage stacks one 77-pixel band per clip; raising y by stage*77 brings the
			// current clip's band into the window.
			g.drawImage(nameImage, nameX, 210 - stage * 77, Graphics.LEFT
					| Graphics.TOP);
			// The reset values are the second clip's starting positions; its images load here so
			// the next paint has them.
			if (roleX >= 620) {
				// 动画剪辑1播放完毕,还原各个参数,继续下一个剪辑
				roleX = 0;
				nameX = 0;
				cameraX1 = 240;
				cameraX2 = 0;
				roleSpeed = 30;
				nameSpeed = 30;
				cameraStep = 40;
				stage++;

				// 清空已经使用后的动画资源
				roleImages[0] = null;
				roleBackImages[0] = null;

				// 继续加载后面需要的资源
				roleImages[1] = loadImage("role1.png");
				roleBackImages[1] = loadImage("roleback1.png");
			}
			break;
		}
		// 动画剪辑2
		case 1: {
			// 画出角色2
			int adjustSpeed = 0;
			// The role eases right from 0: 29, 57 … 182, 204, creeps to 225, then 249 and 275,
			// which ends the clip.
			if (roleX > 200 && roleX < 225) {
				adjustSpeed = 1;
			} else if (roleX < 225) {
				roleSpeed--;
				adjustSpeed = roleSpeed;
			} else {
				roleSpeed += 2;
				adjustSpeed = roleSpeed;
			}
			roleX += adjustSpeed;
			g.drawImage(roleImages[1], roleX, 55, Graphics.RIGHT | Graphics.TOP);

			// Before the creep the camera pictures part outward, during it they reset to the
			// screen edges, and after it they move back in from opposite sides.
			if (roleX < 200) {
				// 画出镜头图1
				g.drawImage(cameraImages[0], cameraX1 += cameraStep, 30,
						Graphics.RIGHT | Graphics.TOP);
				g.fillRect(cameraX1, 0, 240 - cameraX1, 320);

				// 画出镜头图2
				g.drawImage(cameraImages[1], cameraX2 -= cameraStep, 30, Graphics.TOP
						| Graphics.LEFT);
				g.fillRect(0, 0, cameraX2, 320);
			} else if (roleX < 215) {
				cameraX1 = 240;
				cameraX2 = 0;
			} else if (roleX > 215) {
				// 画出镜头图1
				g.drawImage(cameraImages[0], cameraX1 -= cameraStep, 30, Graphics.TOP
						| Graphics.LEFT);
				g.fillRect(cameraX1 + 240, 0, 240 - cameraX1, 320);

				// 画出镜头图2
				g.drawImage(cameraImages[1], cameraX2 += cameraStep, 30,
						Graphics.RIGHT | Graphics.TOP);
				g.fillRect(0, 0, cameraX2 - 220, 320);
			}

			// 画出名字
			if (nameX > 45 && nameX < 75) {
				// The name eases right from 0: 29, 57, then creeps to 75 and accelerates.
				adjustSpeed = 1;
			} else if (nameX < 75) {
				nameSpeed--;
				adjustSpeed = nameSpeed;
			} else {
				nameSpeed += 2;
				adjustSpeed = nameSpeed;
			}
			nameX += adjustSpeed;
			g.setClip(nameX, 210, 155, 77);
			g.drawImage(nameImage, nameX, 210 - stage * 77, Graphics.LEFT
					| Graphics.TOP);
			
		
			if (roleX >= 250) {
				// 动画剪辑2播放完毕
				roleX = 240;
				nameX = 240;
				cameraX1 = 240;
				cameraX2 = 0;
				roleSpeed = 30;
				nameSpeed = 30;
				cameraStep = 40;
				stage++;

				// 清空已经使用后的动画资源
				roleImages[1] = null;
				roleBackImages[1] = null;

				// 继续加载后面需要的资源
				roleImages[2] = loadImage("role2.png");
				roleBackImages[2] = loadImage("roleback2.png");
			}
			break;
		}
		// 动画剪辑3
		case 2: {
			// 画出角色3
			int adjustSpeed = 0;
			// The left-anchored role moves left from 240: 211, 183, 156, 130, 105, 81, 58, 36,
			// creeps to 20, then 20 - 24 gives -4 and the clip ends.
			if (roleX > 20 && roleX < 55) {
				adjustSpeed = 1;
			} else if (roleX > 55) {
				roleSpeed--;
				adjustSpeed = roleSpeed;
			} else {
				roleSpeed += 2;
				adjustSpeed = roleSpeed;
			}
			roleX -= adjustSpeed;
			g.drawImage(roleImages[2], roleX, 20, Graphics.TOP | Graphics.LEFT);

			// Cameras part while the role is right of 150, reset from 146 to 150, and close in
			// with black masks once it is left of 30.
			if (roleX > 150) {
				// 画出镜头图1
				g.drawImage(cameraImages[0], cameraX1 += cameraStep, 30,
						Graphics.RIGHT | Graphics.TOP);

				// 画出镜头图2
				g.drawImage(cameraImages[1], cameraX2 -= cameraStep, 30, Graphics.TOP
						| Graphics.LEFT);
			} else if (roleX > 145) {
				cameraX1 = 240;
				cameraX2 = 0;
			} else if (roleX < 30) {
				// 画出镜头图1
				g.drawImage(cameraImages[0], cameraX1 -= cameraStep, 30, Graphics.TOP
						| Graphics.LEFT);
				g.fillRect(cameraX1 + 240, 0, 240 - cameraX1, 320);

				// 画出镜头图2
				g.drawImage(cameraImages[1], cameraX2 += cameraStep, 30,
						Graphics.RIGHT | Graphics.TOP);
				g.fillRect(0, 0, cameraX2 - 220, 320);
			}

			// 画出名字
			if (nameX > 45 && nameX < 75) {
				adjustSpeed = 1;
			} else if (nameX > 75) {
				nameSpeed--;
				adjustSpeed = nameSpeed;
			} else {
				nameSpeed += 2;
				adjustSpeed = nameSpeed;
			}
			nameX -= adjustSpeed;
			g.setClip(nameX, 210, 155, 77);
			g.drawImage(nameImage, nameX, 210 - stage * 77, Graphics.LEFT
					| Graphics.TOP);

			if (roleX< 0) {
				// 动画剪辑3播放完毕
				roleX = 240;
				nameX = 240;
				cameraX1 = 240;
				cameraX2 = 240;
				roleSpeed = 30;
				nameSpeed = 30;
				cameraStep = 50;
				stage++;

				// 清空已经使用后的动画资源
				roleImages[2] = null;
				roleBackImages[2] = null;

				// 继续加载后面需要的资源
				roleImages[3] = loadImage("role3.png");
				roleBackImages[3] = loadImage("roleback3.png");
			}
			break;
		}
		// 动画剪辑4
		case 3: {
			// 画出角色4
			int adjustSpeed = 0;
			// The role eases left from 240 to 58, creeps to 45, then goes 23, -1, -27 … as the
			// speed rises again.
			if (roleX > 45 && roleX < 70) {
				adjustSpeed = 1;
			} else if (roleX > 35) {
				roleSpeed--;
				adjustSpeed = roleSpeed;
			} else {
				roleSpeed += 2;
				adjustSpeed = roleSpeed;
			}
			roleX -= adjustSpeed;
			g.drawImage(roleImages[3], roleX, 55, Graphics.TOP | Graphics.LEFT);

			// 画出镜头图2
			g.drawImage(cameraImages[1], cameraX2 -= cameraStep, 30, Graphics.TOP
					| Graphics.LEFT);
			// The second camera picture slides left 50 per frame from 240, with black covering the
			// 240 pixels left of its left edge.
			g.fillRect(cameraX2 - 240, 0, 240, 320);

			// cameraX1 moves only once the role is left of 45; at 50 per frame it goes 190, 140 …
			// -260, so the clip ends 10 frames later.
			if (roleX< 45) {
				// 画出镜头图1
				g.drawImage(cameraImages[0], cameraX1 -= cameraStep, 30, Graphics.TOP
						| Graphics.LEFT);
				g.fillRect(cameraX1 + 240, 0, 240 - cameraX1, 320);
			}
			// 画出名字
			if (nameX > 25 && nameX < 55) {
				adjustSpeed = 1;
			} else if (nameX > 45) {
				nameSpeed--;
				adjustSpeed = nameSpeed;
			} else {
				nameSpeed += 2;
				adjustSpeed = nameSpeed;
			}
			nameX -= adjustSpeed;
			g.setClip(nameX, 210, 155, 77);
			g.drawImage(nameImage, nameX, 210 - stage * 77, Graphics.LEFT
					| Graphics.TOP);

			// The clip images are dropped and the closing scene's images loaded in one paint, so
			// stage 4 starts with them ready.
			if (cameraX1 < -220) {
				// 动画剪辑4播放完毕
				stage++;

				// 清空已经使用后的动画资源
				roleImages[2] = null;
				roleBackImages[2] = null;
				roleImages = null;
				roleBackImages = null;
				cameraImages[0] = null;
				cameraImages[1] = null;
				cameraImages = null;
				nameImage = null;
				// 继续加载后面需要的资源
				backImages[1] = loadImage("back1.png");
				characterImages[0] = loadImage("renwu0.png");
				characterImages[1] = loadImage("renwu1.png");
				bongImage = loadImage("bong.png");
				for (int i = 0; i < 3; i++) {
					fireImages[i] = loadImage("fire" + i + ".png");
				}
			}
			break;
		}
		// 动画剪辑5
		case 4: {
			// 画出远景
			g.drawImage(backImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
			// 画出人物
			g.drawImage(characterImages[0], introX += introX < 110 ? 10 : 0, 0,
					Graphics.RIGHT | Graphics.TOP);
			// introX grows by 10 per frame up to 110; the first figure's right edge and the
			// second's left edge close in until they stop at 110 and 120.
			g.drawImage(characterImages[1], 230 - introX, 0, Graphics.TOP
					| Graphics.LEFT);

			// timer also counts while the figures slide, so it is 10 when introX reaches 110; bong
			// runs for timer 10 to 17, showing strip frames 2, 2, 3, 3, 3, 3, 4, 4.
			if (timer < 18 && introX >= 110) {
				fireY = 320;
				// 画出bong动画帧
				g.setClip(15, 0, 207, 255);
				// The clip shows one 207-pixel frame; shifting x left by 207 per frame index
				// slides the strip under it.
				g.drawImage(bongImage, 15 - 207 * ((timer++ / 4) % 6), 0,
						Graphics.LEFT | Graphics.TOP);
				// Restores the full clip so the fire is not cut to the bong window.
				g.setClip(0, 0, width, height);
			} else {
				timer++;
			}

			// Each fire image is shown for two paints, cycling through three.
			if (timer < 28) {
				// 画出火焰
				g.drawImage(fireImages[(++fireFrame / 2) % 3], 1, fireY,
						Graphics.BOTTOM | Graphics.LEFT);
			} else {
				// Once timer passes 35 the images are released, the main screen is shown, and
				// clearing thread stops the run loop after this paint.
				if (timer > 35) {
					// 释放backImages
					backImages[1] = null;
					backImages = null;
					// 释放characterImages
					characterImages[0] = null;
					characterImages[1] = null;
					characterImages = null;
					// 释放bongImage
					bongImage = null;
					// 释放fireImages
					fireImages = null;

					// 释放frameImages
					frameImages[0] = null;
					frameImages[1] = null;
					frameImages = null;
					// 片头结束
					cMIDlet.screen.showScreen();
					// 终止画面更新线程
					if (thread != null) {
						thread = null;
					}
				}
			}
			break;
		}
		}
	}
	/**
	 * Resolves names against the resource root; a missing file is printed and yields null.
	 */
	private static Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage("/" + path);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return image;
	}
}
