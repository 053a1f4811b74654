package mellato;

import com.magus.ui.MgsCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MellatoRallyCanvas extends MgsCanvas implements Runnable {


	int menugoto = -1;

	/**
	 * There are 20 sky rows of 13 colours each, so num in createSky must be 0..19.
	 */
	int[][] horizoncols = new int[][] { new int[13], new int[13], new int[13],
			new int[13], new int[13], new int[13], new int[13], new int[13],
			new int[13], new int[13], new int[13], new int[13], new int[13],
			new int[13], new int[13], new int[13], new int[13], new int[13],
			new int[13], new int[13] };
	int moreinfo=0;

	int scrollcredits = 0;
	static int carselected = 0;
	/**游戏控制相关*/
	int startrace, startengines, dashy, startx;
	long starthold;
	int starttab;


	static long stageover;

	int testquit;
	int keypressed;
	int allkeys;
	int fire;
	int holdALLKEYS;

	public static int stagenumber;
	HighScores highscores;
	public static int page;
	Image car1;

	// ////////////////////////////////////////////////////////

    /** build sky colour gradient lookup table: start -> mid -> end */
	private void createSky(int num, int rs, int gs, int bs, int rm, int gm, int bm, int re, int ge, int be)
	{
		int loop;
		int r = rs<<8,g= gs<<8,b= bs<<8;
		int r2= re<<8,g2=ge<<8,b2=be<<8,rmid,gmid,bmid;
		rmid= rm<<8;
		gmid= gm<<8;
		bmid= bm<<8;
		loop= 12;
		int rinc,ginc,binc;
		// Example: rs=0, rm=60 gives 60<<8=15360, and 15360/6=2560, which adds 10 per step.
		rinc = (rmid - r)/6;
		ginc = (gmid - g)/6;
		binc = (bmid - b)/6;
		while (loop >= 0) {
			// Packs the colour as 0xRRGGBB. Each channel is expected to stay within 0..255, since
			// a larger value would spill into the next channel.
			horizoncols[num][loop]= ((r>>8)<<16)+((g>>8)<<8)+(b>>8);
			r += rinc;
			g += ginc;
			b += binc;
			if (loop == 7) {
				rinc = (r2-r)/6;
				ginc = (g2-g)/6;
				binc = (b2-b)/6;
			}
			loop--;
		}
	}
//------------------------------------------------------------
	/** reset game state before a new race */
	private void resetGame() {
		initialiseGame();
		highscores.initTables();
		initRoadTables();
	

		stageover = 0;
		startrace = 1;
		startengines = 1;

		startx = 100;
		starthold = 0;
		starttab = 0;
		dashy = 30;
	}

	/** draw menu */
	private void drawMenu(Graphics g, int menuselect) {
		drawFrontEndBackdrop(g, 1, 0);
		drawTextCenteredFlicker(g, C.strMenu[menuselect], 300, 0, 0);
	}

	/** handle menu keys, returns the new selection */
	private int getMenuKeys(int menuselect) {

		// A move is taken only while holdALLKEYS is 0. After one move it is set to 1, so a held
		// key does not repeat every frame.
		if (holdALLKEYS==0){
		if ((keypressed & 8)==8) {
			allkeys = 0;

			holdALLKEYS=1;
			menuselect++;
			// The selection wraps over 0..5. Case 6 in gotomenu is never reached from here.
			if (menuselect == 6)
				menuselect = 0;
		} else if ((keypressed & 4)==4) {

			allkeys = 0;

			holdALLKEYS=1;
			menuselect--;
			if (menuselect < 0)
				menuselect = 5;
		} else if ( allkeys==-6 || fire == 1) {
			allkeys = 0;

			holdALLKEYS=1;
			// Confirming does nothing while page is 33.
			if (page != 33) {
				menugoto = menuselect;
				gotomenu(menugoto);
			}
		}
		}

		return menuselect;
	}

	private void gotomenu(int menuselect) {
		menugoto = -1;
		switch (menuselect) {

		case 0:
			// A stage above 1 resets the race and loads the car image for carselected before
			// opening screen 6. If loading fails, car1 keeps its old value.
			if (stagenumber > 1) {
				resetGame();
				try {
					car1 = Image.createImage("/res/mcar"+carselected+".png" );
				} catch (Exception e) {
				}

				initNewScreen(6);
			} else {
				initNewScreen(5);
			}

			break;

		case 1:
			testquit = 1;
			initNewScreen(33);
			break;

		case 2:
			testquit = 1;
			initNewScreen(4);
			break;

		case 3:
			initNewScreen(2);
			this.moreinfo = 0;
			break;

		case 4:
			initNewScreen(7);
			this.moreinfo = 0;
			this.scrollcredits = 0;
			break;

		case 5:
			testquit = 1;
			initNewScreen(34);
			break;
		case 6:
			initNewScreen(30);
			break;
		}
	}

    //要取系统信息
	public static String[] strAbout;
	/**
	 * strAbout has to be allocated with at least 9 entries before this is called.
	 */
	public void initAbout() {
		strAbout[0] = "版本:"+((MIDlet) MellatoRally.g).getAppProperty("MIDlet-Version");
		strAbout[1]="BuildNO."+((MIDlet) MellatoRally.g).getAppProperty("APP-BuildNO");
		strAbout[2]="语言:简体中文";
		strAbout[3]="详情:";
		strAbout[4]=((MIDlet) MellatoRally.g).getAppProperty("MIDlet-Info-URL");
		strAbout[5]="客户服务:";
		strAbout[6]="请发邮件至";
		strAbout[7]="support@mail.example";
		strAbout[8]="或致电010-55501234";
	}
}
