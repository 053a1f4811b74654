package mellato;

import com.magus.ui.MgsCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MellatoRallyCanvas extends MgsCanvas implements Runnable {

	Font fnt = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	Font fnt2 = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL );
	
	int hilladjust = 400;
	int hilladjust2 = 150;
	int hilladjust3 = 500;
	int hilladjust4 = 500;
	int hillamount = 0;
	int quiton = 0;
	
	char[] playername = new char[10];
	int charpos = 0;
	int playpos = 0;			
	
	static int[][] gstats =	{
									{
										280,
										8,
										12,
										10,
										80,
									},
									{
										240,
										12,
										20,
										12,
										60,
									},
									{
										260,
										16,
										14,
										5,
										120,
									},
									{
										300,
										10,
										8,
										10,
										80,
									}
								};

	static int[][] carstats =	{
									{
										18,
										10,
										10,
										14,
										16,
									},
									{
										10,
										16,
										20,
										16,
										18,
									},
									{
										15,
										20,
										14,
										12,
										14,
									},
									{
										20,
										12,
										5,
										14,
										16,
									}
								};
	
	short[][] fcar = new short[4][];
	int[][] carcolours = new int[4][];
	int[][] carcolours2 = new int[4][20];
			
	static int[] ufocolours = 
	{	
		0x808080,
		0x909090,
		0xa0a0a0,
		0xb0b0b0,
		0xc0c0c0,
		0xd0d0d0,
		0xe0e0e0,
		0xf0f0f0,
		0xf0f0f0,
		0xf0f0f0,
		0xe0e0e0,
		0xd0d0d0,
		0xc0c0c0,
		0xb0b0b0,
		0xa0a0a0,
		0x909090,
	};
		
	int ufoypos = 0;
	
	int mainmenuselect = 0;
	int menugoto = -1;
	int testvar = 0;	
	int gatenumber = 0;
	
	int[] xtab[] = new int[8][120];
 	int[] ltab = new int[120];
	int[] bend = new int[720];
	int[] hill = new int[720];
	
	int[] position[] = new int[8][320];
	int[] left_right = new int[320];
	
	int[] polyx =  {20, 200,100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	int[] polyy =  {220, 220, 380, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	int top_start;
	
	int playercarxpos = 66;
	int pauseselect = 0;
	
	int mpolicex = 0;
	int mpolicemv = 0;
	int rearmirrorx = -110;
	long policechase = 0;
	int policeinmirror = 0;
	int raceadvance = 0;
	
	int roadxpos = -86;
	int groundtype = 1;
	
	int[] linetab = new int[500];
	int linetabtot = 0;
	
	int topofhill = 0;
	int topofhillstart = 0;
	int bumpy = 0;
	
	int brheads = 0;
	
	static int carselected = 0;
	
	long[] pickuptimers = new long[10];		

	int startrace = 1;
	int startengines = 1;
	int dashy = 30;
	int startx = 100;
	long starthold = 0;
	int starttab = 0;
	static long gametime = 0;
	static long gamepauseadjust = 0;
	static long gamepausetime = 0;
	static long raceover = 0;
	static long stageover = 0;
	static long gameover = 0;
	
	int beginstageover = 0;	
	int testquit = 0;
	boolean forceredraw = false;	
	
	int currentpos = 0;
	int finishpos = 8;
	int playertotalpoints = 0;
	int racepointstot = 0;
	int[] racepoints =	{
							2000,
							1500,
							1200,
							 1000,
							 800,
							 600,
							 400,
							 200,
							 100
						};
	
	int[] gatetotals = new int[12];
	int[] gatepoints =	{
							100,
							200,
							300,
							400,
							500,
							600,
							700,
							800,
							900,
							0,
							0,
							0,
						};
	int gatetotup = 0;
	long gatetotupdelay = 0;
	
	int keypressed = 0;	
	int allkeys = 0;
	int fire = 0;
	
	int holdALLKEYS = 0;
	int holdFIRE = 0;
	
	// gameplay
	int fromgameplay = 0;
	int[] cspeed = new int[32];
	
	int thill = 0;
	int[] thilltab = new int[120];
	
	int[] hscroll = {0, -80, 0};
	
	int bendgrad = 0;
	int bendgradp = 0;
	int bendopen = 0;
	int bendclose = 0;
	
	int steerdir = 0;
	
	int coursetab = 0;
	int coursepos = 0;
	
	int tunnelfootprint = 0;
	int tunneltop = 0;

	int[] smokeon = new int[8];
	int[] smokex = new int[8];
	int[] smokey = new int[8];
	int[] smokedir = new int[8];

	int[] bitson = new int[16];
	int[] bitsx = new int[16];
	int[] bitsy = new int[16];
	int[] bitsya = new int[16];
	int[] bitsdir = new int[16];

	int[] tcx = new int[4];	// temp coords cx
	int[] tcy = new int[4];	// temp coords cy

	int estart = 0;
	int eend = 0;
	
	int bendamount = 0;
	int bendtype = 0;
	
	public static int stagenumber = 1;
	int[] stageground = {1,2,0,1,0,0,1,0,2,1,2,2,1,2,2,1,2,2,1};
	int[] backgrounds = {0,0,2,1,2,2,3,2,2,3,2,2,3,2,0,3,2,2,3};
	int backgroundnumber = 0;
	HighScores highscores = new HighScores();
	Table tables = new Table();
	Random rand = new Random();
	
	public static int page = -1;
	int loadpos = 0;
	
	int[] messageon = new int[4];
	int[] messagey = new int[4];
	int[] rdchange = new int[72];
	int[] pickupcols = {0x00ff00,0x0000ff,0xff0000, 0x404040, 0xc0c0c0, 0xff00ff, 0xff00ff};
	int[] coltab = {0x008000, 0x006000};
	int[] coltab2 = {0x0000ff, 0xe0e0e0};
	static int[] gatecols = {0xff0000, 0x00a000, 0x0000ff, 0xc000c0, 0x808000, 0x00a0a0, 0x606060, 0xa07040, 0x000000, 0x00a000, 0x0000ff, 0xc000c0 };
	static int[] objectidentity = new int[24]; //0 = player 1 = traffic
	static int[] objectx = new int[24];
	int[] objectdir = new int[24];
	int[] objectorder = new int[24];
	int[] objectframe = new int[24];
	int[] objecthitcount = new int[24];
	int[] objecthit = new int[24];
	int[] objectspeed = new int[24];
	int[] objectdamage = new int[24];
	int[] objectheight = new int[24];
	int[] objectpast = new int[24];
	int[] objectgateup = new int[24];
	static int[] objectpos = new int[24];
	int[] objectspos = new int[24];
	static int[] objectline = new int[24];	
	static int[] pobjectline = new int[24];
	int[] rx = {3,1,-3,2,0,-2,1,0,-3,2,1,0};
	int[] mp = {0,1,4,0,5,0,0,4,0,0,0,2,3,0,0,0,0,0,0};
	int[] mpx = {-1,-2,0,1,-1,-1,0,-2,-1,0,0,0,-1,0,0,0};
	int[] mpy = {0,0,0,1,-1,0,-1,-1,0,-1,0,0,0,0,0,2};
	
	int[][] horizoncols = new int[20][13];
	int moreinfo = 0;
	int scrollcredits = 0;
	
	int cx;
	int cy;
	int cz;
	
	int roty = 0;
	public static int timer = 0;
	
	short[] sin_table = new short[360];
	short[] cos_table = new short[360];
	
	Image title;
	Image plate;
	Image smoke;
	Image dust;
	
	Image[] backdrops = new Image[6];
	Image dial1;
	Image[] tree = new Image[4];
	Image orange;

	Image mpolice;
	Image plight;
	Image crash;
	
	Image burthead;
	Image trophy;
	
	Image[] icar = new Image[4];
	Image[] bcar = new Image[9];
		
	Image car1;
	
	Image forward;
	Image back;
	
	Image[] grass = new Image[3];
	Image[] grass2 = new Image[3];	
	Image[] grass3 = new Image[3];
	Image[] grass4 = new Image[3];	
	Image[] tunnel = new Image[4];
	
	public static String[] strAbout = new String[9];		
	Image imgIcon = null;
	
	/** Loads the title image and starts the repaint thread. */
	public MellatoRallyCanvas()
	{
		try
		{
			title = Image.createImage("/res/title.png");
			
			// page is set only once the title image has loaded. If loading throws, no repaint
			// thread starts and page stays -1.
			page = 0;
			Thread t = new Thread( this );
			t.start();
		}
		catch ( Exception ioe )
		{
		}
	}
	
	protected void showNotify()
	{
	}
	protected void hideNotify()
	{
		// Losing focus during play (page 3) brings up the quit prompt and records the pause time
		// so paint can later shift gametime by the paused span.
		if (page == 3)
		{
			testquit = 1;
			pauseselect = 0;
			gamepausetime = gametime;						
		}
	}
	
	public void destroy()
	{
		flushit (grass);
		flushit (grass2);
		flushit (grass3);
		flushit (grass4);
		flushit (tunnel);
		flushit (bcar);
		dial1  = null;
		title = null;		
		System.gc();
	}
	
	/**
	 * Clears every slot so the images can be collected. The array itself stays at the same length.
	 */
	public void flushit( Image[] e )
	{
		for (int i = 0; i < e.length; i ++)
		{
			e[i] = null;
		}
	}
	
	private void initialiseGame()
	{
		beginstageover = 0;
		gatenumber = 0;
		gameover = 0;
		ufoypos = -20;
		brheads = 0;
		
		quiton = 0;
		pauseselect = 0;
		raceadvance = 0;
		coursetab = 0;
		
		testquit = 0;
		
		coursetab = 0;
		bendamount = 0;
		bendgrad = 0;
		bendgradp = 0;
		bendopen = 0;
		bendclose = 0;
		bendtype = 0;
		
		policechase = 0;
	
		for (int i = 0; i < pickuptimers.length; i ++)
		{
			pickuptimers[i] = 0;
		}
		
		for (int i = 0; i < rdchange.length; i ++)
		{
			rdchange[i] = 0;
		}
		for (int i = 0; i < 4; i ++)
		{
			messageon[i] = 0;
		}
		for (int i = 0; i < 16; i ++)
		{
			bitson[i] = 0;
		}
		for (int i = 0; i < 8; i ++)
		{
			smokeon[i] = 0;
		}
		// The loop below overwrites this entry with 7 on its first pass.
		objectframe[0] = 1;
		for (int i = 0; i < 24; i ++)
		{
			objectframe[i] = 7;
			objectpos[i] = 0;
			objectspeed[i] = 0;
			objectidentity[i] = -1;
			objectdamage[i] = 0;
			objectheight[i] = 0;
			objecthit[i] = 0;
		}
		
		// A finishpos of 8 gives grid row 0, so the previous finish decides where the player
		// starts.
		int gridpos = 8 - finishpos;

		objectidentity[0] = 0;
		int[] gridx = {-100, 100, -100, 100, -100, 100, -100, 100 };
		// starting offsets, one row of eight cars per grid position
		int[] gridy =	{ 
							 0, 35, 45, 55, 65, 75, 85, 95,
							 5, 45, 55, 65, 75, 85, 95, 25,
							15, 55, 65, 75, 85, 95, 25, 35,
							25, 65, 75, 85, 95, 25, 35, 45,
							35, 75, 85, 95, 25, 35, 45, 55,
							45, 85, 95, 25, 35, 45, 55, 65,
							55, 95, 25, 35, 45, 55, 65, 75,
							65, 25, 35, 45, 55, 65, 75, 85,
						};		
		for (int i = 0; i < 8; i ++)
		{
			if (i > 0)
			{
				objectidentity[i] = 1;
			}
			// Row is gridpos, column is car: gridpos = 8 - finishpos, so finishpos 8 uses row 0
			// and finishpos 1 uses row 7. The table value is shifted left by 4, so an offset of 35
			// starts the car at position 560. finishpos must stay in 1..8 or the index leaves the
			// 64-entry table.
			objectpos[i] = (gridy[i + (gridpos << 3)] << 4);		
			if (i == 0)
			{
				// The player's lane alternates with the grid row, so an even row puts it at -100
				// and an odd row at 100.
				objectline[i] = gridx[gridpos&1];
			}
			else
			{
				// Each opponent takes the lane opposite its neighbour; adding gridpos keeps the
				// pattern aligned with the player's lane.
				objectline[i] = gridx[(i + gridpos)&1];
			}
		}
		
		hilladjust = 400;
		hilladjust2 = 150;
		hilladjust3 = 500;
		hilladjust4 = 500;
		hillamount = 0;	
		int j = 0;
		
		if (stagenumber == 1)
		{
			for (int i = 0; i < Table.courseobjects[11].length; i += 3)
			{
				// Course object records are triples of identity, position and lane, placed from
				// slot 8 on after the eight cars. The record count plus the two fixed objects
				// added afterwards must fit in the 16 remaining slots.
				objectidentity[8+j] = Table.courseobjects[11][i];	
				objectpos[8+j] = (Table.courseobjects[11][i+1] << 4);
				objectline[8+j] = Table.courseobjects[11][i+2];			
				j++;
			}	
		}
		
		// After any course objects, two fixed objects are placed at position 1760. The second is
		// offset by the player's starting position.
		objectpos[8+j] = 1760;
		objectidentity[8+j] = 51;
		objectline[8+j] = 0;
		j++;
		objectpos[8+j] = 1760 + objectpos[0];
		objectidentity[8+j] = 24;
		objectline[8+j] = 0;
				
		fcar[0] = create3DTable (Table.car1Vertices, Table.car1Points, 1, 1, 1);
		fcar[1] = create3DTable (Table.car2Vertices, Table.car2Points, 1, 1, 1);
		fcar[2] = create3DTable (Table.car3Vertices, Table.car3Points, 1, 1, 1);
		
		// recolour the base car palette for each of the four cars
		for (int i = 0; i < 4; i ++)
		{				
			carcolours[i] = new int[Table.car1colours.length];			
			for (j = 0; j < Table.car1colours.length; j ++)
			{
				int	r = (Table.car1colours[j] >> 16) & 0xff;
				int g = (Table.car1colours[j] >> 8) & 0xff;				
				int b = Table.car1colours[j] & 0xff;				
				// Green drops to three quarters and blue to one quarter before the channels are
				// shuffled. For example, g = 200 gives 150 and b = 200 gives 50.
				g = g - (g >> 2);
				b = b >>= 2;
				if (i == 0)
				{
					carcolours[i][j] = Table.car1colours[j];
				}
				else
				if (i == 1)
				{
					// Car 1 swaps red and green, car 2 swaps red and blue, and car 3 puts red into
					// both red and green. Car 0 keeps the base colours.
					carcolours[i][j] = (r << 8) + (g << 16) + b;
				}
				else
				if (i == 2)
				{
					carcolours[i][j] = (b << 16) + (g << 8) + r;
				}
				else
				{
					carcolours[i][j] = (r << 8) + (r << 16) + b;
				}
			}
		}
		
		// half-brightness copies of the car palettes
		for (int i = 0; i < 4; i ++)
		{							
			// Only the first 20 colours get a darker copy, so every palette needs at least 20
			// entries.
			for (j = 0; j < 20; j ++)
			{
				// Masking with 0xfefefe clears each channel's low bit so the shift cannot carry
				// into the next channel. For example, 0xff8001 becomes 0x7f4000.
				carcolours2[i][j] = (carcolours[i][j] & 0xfefefe) >> 1;
			}
		}
		
		for (int i = 0; i < 4; i++)
		{
			tcx[i] = 0;
			tcy[i] = 0;
		}		    
		createSky( 0, 181,214,255, 0,0,200, 0,0,120 );
		createSky( 1, 181,214,255, 0,0,200, 0,0,120 );
		createSky( 2, 240,240,255, 0,0,200, 0,0,120  );
		
		createSky( 4, 240,240,255, 255,100,100, 0,0,255  );
		
		// Slots 5 to 15 get a default sky first, and several are then replaced by the calls below,
		// so this loop must run before them. Slots 3 and 12 keep only what this loop or earlier
		// code gave them.
		for (int i = 5; i < 16; i++)
		{
			createSky( i, 144,137,255, 0,0,200, 0,0,100 );
		}
		
		createSky( 11, 181,214,255, 0,0,200, 0,0,100 );
			
		createSky( 7, 181,214,255, 0,0,200, 0,0,120 );
		createSky( 5, 181,214,255, 200,0,200, 0,0,120 );
		createSky( 8, 181,214,255, 255,100,0, 0,0,120 );
		createSky( 10, 181,214,255, 0,0,200, 0,0,120 );
		createSky( 13, 181,214,255, 200,0,0, 0,0,120 );
		createSky( 14, 181,214,255, 0,0,200, 0,0,120 );
		createSky( 16, 181,214,255, 200,0,200, 0,0,120 );
		createSky( 17, 181,214,255, 0,200,200, 0,0,120 );
		createSky( 18, 148,140,239, 0,200,200, 0,0,120 );
	}	
	
	private void initRoadTables()
	{
		int grad = 0;
		int grad2 = 0;
		int grad3 = 0;
		int grad4 = 0;
		int i;
		// The road edge tables fill only 111 of their 120 rows. Each pair moves apart from a
		// centre by grad/100 per row, so outer edges 0 and 3 spread 2.1 pixels a row, reaching
		// about 231 pixels at row 110.
		for (i = 0; i < 111; i++ )
		{
			xtab[0][i] = 166 - (grad/100);
			xtab[3][i] = 184 + (grad/100);
			xtab[1][i] = 158 - (grad2/100);
			xtab[2][i] = 192 + (grad2/100);						
			xtab[4][i] = 170 - (grad3/100);
			xtab[5][i] = 174 - (grad4/100);
			xtab[6][i] = 178 + (grad4/100);
			xtab[7][i] = 178 + (grad3/100);
			ltab[i] = 0;
			grad += 210;
			grad2 += 260;
			grad3 += 80;
			grad4 += 75;
		}     
				
		for (i = 0; i < 500; i++)
		{
			linetab[i] = 0;
		}
		int j = 233;
		// The course line values are copied in starting at index 233, so Table.linevals may hold
		// at most 267 entries. linetabtot ends just past the last one copied.
		for (i = 0; i < Table.linevals.length; i++)
		{
			linetab[j] = Table.linevals[i];
			j++;
		}
		// Indices 465 to 469 are forced to 109 even after the copy, so they override any line
		// values copied there.
		for (i = 465; i < 470; i++)
		{
			linetab[i] = 109;
		}
		linetabtot = j;
		for (i = 0; i < 16; i ++)
		{
			// Sixteen speeds are evenly spaced through the line table and scaled by 16 to match
			// position units. For example, linetabtot = 433 gives a step of 27, so entry 3 is 81
			// << 4 = 1296. Entries 16 to 31 stay 0.
			cspeed[i] = (i * (linetabtot / 16)) << 4;
		}

		for (i = 0; i < bend.length; i++)
		{
			bend[i] = 0;
			hill[i] = 0;
		}			
	}
	
	public void run ()
	{
		try
		{
			while (true)
			{
				// serviceRepaints blocks until paint finishes, so each frame is drawn before the
				// 40 ms sleep and timer counts completed frames.
				repaint();
				serviceRepaints();
				timer++;
				if (!MellatoRally.running )
				{
					break;
				}
				Thread.sleep( 40 );
			}
			// Settings and high scores are saved only after the loop ends because running turned
			// false. The MIDlet is then asked to close.
			highscores.rmsLang(0);
			highscores.rmsHighScoreTables(0);
			
			((MIDlet) MellatoRally.g).notifyDestroyed();
		}
		catch ( Exception e )
		{
	    }
	}
	
	public void paint (Graphics g)
	{
		// gametime runs on wall-clock time minus the total paused time, and it is read again on
		// each paint.
		gametime = System.currentTimeMillis() - gamepauseadjust;
		updateScreen (g);
	}	
}
