/*
 * Runs a rally racing game on a 240 by 320 canvas. The constructor starts a thread that calls
 * repaint, waits for the paint to finish, bumps a frame counter and sleeps 40 ms; each paint then
 * dispatches on the static page number to draw one screen and act on input. The loading page does
 * one setup step per frame, and the menus move between pages through initNewScreen. Page 3 runs a
 * race frame in a fixed order: player controls, stripe and course advance, bend and hill tables,
 * object logic, road, objects, smoke, status overlay and messages. Most state lives in parallel
 * arrays of 24 object slots (slot 0 the player, 1 to 7 rivals, 8 to 23 course objects) and in
 * per-row road tables. Key callbacks store a raw code, a direction bit mask and a fire flag, which
 * screens consume under a holdALLKEYS debounce that updateScreen clears at the end of most frames.
 */
package mellato;

import com.magus.ui.MgsCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MellatoRallyCanvas extends MgsCanvas implements Runnable {

	/**
	 * Two small proportional fonts: the plain one is set at the start of every paint and is used
	 * to measure text widths, and the bold one is switched in for titles and menu entries.
	 */
	Font fnt = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	Font fnt2 = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL );
	
	/**
	 * Hill animation state for updateBends. hilladjust2 is a sine phase angle and hilladjust4 a
	 * countdown, and both drop each frame by speed/64. When hilladjust4 falls below -270 the hill
	 * ends because hillamount is zeroed. updateRoad sets them to 290 and 280 when a hill starts.
	 */
	int hilladjust = 400;
	int hilladjust2 = 150;
	int hilladjust3 = 500;
	int hilladjust4 = 500;
	/**
	 * Divisor for hill heights, where 0 means flat road. It is set from a course entry of 200 or
	 * more. Both terms of every hill value are divided by it, so a larger entry gives a gentler
	 * hill.
	 */
	int hillamount = 0;
	/**
	 * Pause overlay state: 0 shows the resume, info and quit list, and 1 shows the quit
	 * confirmation.
	 */
	int quiton = 0;
	
	/**
	 * Name entry buffer of 10 characters, filled with spaces during loading. charpos is the cursor
	 * in the letter grid, and playpos is the next character to write, kept between frames.
	 */
	char[] playername = new char[10];
	int charpos = 0;
	int playpos = 0;			
	
	/**
	 * Handling figures per car, indexed by carselected. Column 0 is top speed, and column 1 is
	 * added to 8 to cap acceleration per frame. Column 2 is both the steering step and the
	 * per-mille speed loss while steering. Column 3 is the slowdown per frame when above top
	 * speed. Column 4 is the player speed above which passing a stationary police car starts a
	 * chase.
	 */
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

	/**
	 * Bar lengths for the five statistics on the car select page. Each unit is 4 pixels of an
	 * 80-pixel bar, so a value of 20 fills it.
	 */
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
	
	/**
	 * Triangle lists built by create3DTable, nine shorts per triangle; initialiseGame fills
	 * indexes 0 to 2.
	 */
	short[][] fcar = new short[4][];
	/**
	 * carcolours holds one recoloured palette per car. carcolours2 holds half-brightness copies of
	 * the first 20 entries, used for the overlay model on the car select page.
	 */
	int[][] carcolours = new int[4][];
	int[][] carcolours2 = new int[4][20];
			
	/**
	 * Grey ramp rising and falling over 16 entries, indexed by the frame counter so the UFO's
	 * panels appear to cycle.
	 */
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
		
	/**
	 * Top edge of the UFO overlay. It slides from -20 to 0 while pickup 3 runs and back to -20
	 * afterwards, one pixel per frame.
	 */
	int ufoypos = 0;
	
	/**
	 * Main menu cursor, 0 to 5, wrapping in getMenuKeys.
	 */
	int mainmenuselect = 0;
	int menugoto = -1;
	int testvar = 0;	
	/**
	 * Index of the next gate colour the player must pass, 0 to 9. It picks the gate colour and the
	 * points shown on the gate. It rises with each gate passed and returns to 0 on a miss or after
	 * the tenth gate.
	 */
	int gatenumber = 0;
	
	int[] xtab[] = new int[8][120];
 	/**
 	 * Horizontal shift per row, recomputed each frame from the bend table and the player's
 	 * sideways position.
 	 */
 	int[] ltab = new int[120];
	/**
	 * Per-row sideways road offset on bends and vertical offset on hills; drawing reads about the
	 * first 110 rows.
	 */
	int[] bend = new int[720];
	int[] hill = new int[720];
	
	/**
	 * Scanline edge buffer for the polygon filler. Line stores up to two x values per screen row,
	 * and left_right counts how many edges crossed that row.
	 */
	int[] position[] = new int[8][320];
	int[] left_right = new int[320];
	
	/**
	 * Vertex lists read by Polygon. draw3DObject3 fills three entries and the building code fills
	 * four.
	 */
	int[] polyx =  {20, 200,100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	int[] polyy =  {220, 220, 380, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	/**
	 * Smallest row touched by Line for the current polygon; Draw_Polygon starts filling from
	 * there.
	 */
	int top_start;
	
	/**
	 * Left x of the player car sprite. The sprite stays at this x while the road moves under it.
	 */
	int playercarxpos = 66;
	int pauseselect = 0;
	
	/**
	 * Police car in the rear mirror. mpolicex is its sideways offset, and mpolicemv is the sine
	 * phase that sways it. rearmirrorx is the mirror's left edge, which slides between -130 (off
	 * screen) and -30.
	 */
	int mpolicex = 0;
	int mpolicemv = 0;
	int rearmirrorx = -110;
	/**
	 * Game time at which the police chase ends, or 0 when there is none. Collecting pickup 1 sets
	 * it to the current time, which ends the chase.
	 */
	long policechase = 0;
	int policeinmirror = 0;
	/**
	 * While this is positive, rivals skip steering around each other. The race loop counts it down
	 * by one each frame.
	 */
	int raceadvance = 0;
	
	/**
	 * Constant x shift added to every projected road and object position.
	 */
	int roadxpos = -86;
	/**
	 * Index 0 to 2 into the four grass image sets, taken from stageground by background number.
	 */
	int groundtype = 1;
	
	/**
	 * Perspective table that maps distance to screen row. initRoadTables copies Table.linevals
	 * from index 233 onward, sets 465 to 469 to row 109 and leaves the rest at 0. Objects read
	 * linetab[469 - distance], so distance 0 gives the bottom row 109 and larger distances give
	 * rows nearer the horizon.
	 */
	int[] linetab = new int[500];
	int linetabtot = 0;
	
	/**
	 * Highest screen y the road reaches over a hill (the smallest 100 + hill + row), and the row
	 * where that happens. On flat road these are 100 and 0.
	 */
	int topofhill = 0;
	int topofhillstart = 0;
	/**
	 * Vertical shake of the player sprite: 0, 1, -1 or 2 pixels.
	 */
	int bumpy = 0;
	
	/**
	 * Number of projectiles the player can launch; each launch spawns object 49.
	 */
	int brheads = 0;
	
	/**
	 * Chosen car, 0 to 3. It indexes gstats, carstats, carcolours and the car sprite file names.
	 */
	static int carselected = 0;
	
	/**
	 * Expiry game time for each pickup kind, indexed by pickup id minus 69. A kind is active while
	 * its entry is greater than gametime.
	 */
	long[] pickuptimers = new long[10];		

	/**
	 * Start sequence state. startrace is above 0 until the start banner finishes, and it counts up
	 * each frame. startengines is 1 during the first banner. dashy slides the dashboard from 30 to
	 * -30, startx scrolls the banner, and starttab steps through its three stop points.
	 */
	int startrace = 1;
	int startengines = 1;
	int dashy = 30;
	int startx = 100;
	long starthold = 0;
	int starttab = 0;
	/**
	 * Game clock in ms: wall time minus all paused time, recomputed at each paint. Every timer
	 * compared with it therefore stops while the game is paused.
	 */
	static long gametime = 0;
	static long gamepauseadjust = 0;
	static long gamepausetime = 0;
	/**
	 * Game times at which the race or stage ends, 0 while running. raceover is also used as a flag
	 * once a crash has ended the game.
	 */
	static long raceover = 0;
	static long stageover = 0;
	static long gameover = 0;
	
	/**
	 * Set when the finish object 50 is passed; the player car then brakes to a halt.
	 */
	int beginstageover = 0;	
	/**
	 * Non-zero while the pause overlay is shown.
	 */
	int testquit = 0;
	/**
	 * Forces the sky and road to be redrawn once when resuming from pause during the start
	 * sequence.
	 */
	boolean forceredraw = false;	
	
	/**
	 * Live race position, 1 to 8. finishpos holds the position fixed at the finish and also picks
	 * the next start grid row, where 8 means the back of the grid.
	 */
	int currentpos = 0;
	int finishpos = 8;
	int playertotalpoints = 0;
	int racepointstot = 0;
	/**
	 * Points for finishing positions 1 to 9, read at index finishpos - 1.
	 */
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
	
	/**
	 * Count of gates passed per colour index, and the points each gate is worth. The results page
	 * turns these counts into points one gate at a time.
	 */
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
	/**
	 * Results tally cursor, 0 to 9, and the game time of its next step.
	 */
	int gatetotup = 0;
	long gatetotupdelay = 0;
	
	/**
	 * keypressed holds direction bits (1 left, 2 right, 4 up, 8 down). allkeys holds the raw code
	 * of the pending key, 0 when none. fire is set by the game action key.
	 */
	int keypressed = 0;	
	int allkeys = 0;
	int fire = 0;
	
	/**
	 * Debounce flag, set to 1 when a key has been acted on or a page has just opened, so one press
	 * isn't used twice. The end of updateScreen clears it once no key is pending.
	 */
	int holdALLKEYS = 0;
	int holdFIRE = 0;
	
	// gameplay
	int fromgameplay = 0;
	/**
	 * Positions of the 16 road stripe boundaries along linetab, in 1/16 units. They advance by the
	 * player speed and wrap at linetabtot.
	 */
	int[] cspeed = new int[32];
	
	/**
	 * Hill offset of the row being drawn. thilltab stores it per row so drawObjects can place
	 * objects on the same slope.
	 */
	int thill = 0;
	int[] thilltab = new int[120];
	
	/**
	 * Scroll offsets for three parallax layers, kept within -240 to 0; the sky drawing reads index
	 * 0.
	 */
	int[] hscroll = {0, -80, 0};
	
	/**
	 * Bend progress. bendgrad is how many rows of the bend table are in use (up to 110), and
	 * bendgradp is its position accumulator. bendopen and bendclose count up to 470 while a bend
	 * opens or closes.
	 */
	int bendgrad = 0;
	int bendgradp = 0;
	int bendopen = 0;
	int bendclose = 0;
	
	/**
	 * Steering position, from -28 (full left) to 28 (full right).
	 */
	int steerdir = 0;
	
	/**
	 * Index of the next entry in the stage course list, and the player's position in linetab units
	 * plus 300, where new objects are placed.
	 */
	int coursetab = 0;
	int coursepos = 0;
	
	/**
	 * Footprint type last written into rdchange by a tunnel, water or gate object.
	 */
	int tunnelfootprint = 0;
	int tunneltop = 0;

	/**
	 * Smoke puffs in 8 slots: smokeon 0 means free, and 1 to 6 is the animation frame.
	 */
	int[] smokeon = new int[8];
	int[] smokex = new int[8];
	int[] smokey = new int[8];
	int[] smokedir = new int[8];

	/**
	 * Spark particles in 16 slots. Each lives 14 frames, with a vertical speed in bitsya that
	 * grows as it falls.
	 */
	int[] bitson = new int[16];
	int[] bitsx = new int[16];
	int[] bitsy = new int[16];
	int[] bitsya = new int[16];
	int[] bitsdir = new int[16];

	int[] tcx = new int[4];	// temp coords cx
	int[] tcy = new int[4];	// temp coords cy

	/**
	 * Row range that footprint objects write into rdchange.
	 */
	int estart = 0;
	int eend = 0;
	
	/**
	 * Signed bend strength from the course list. bendtype is 1 while a bend opens and 0 while it
	 * straightens.
	 */
	int bendamount = 0;
	int bendtype = 0;
	
	/**
	 * Current stage, 1 to 6. It is static so it survives screen changes, and the results and high
	 * score code read it.
	 */
	public static int stagenumber = 1;
	/**
	 * Ground set and backdrop index for each background number. backgroundnumber starts at (stage
	 * - 1) * 3 and rises by one at each object 37.
	 */
	int[] stageground = {1,2,0,1,0,0,1,0,2,1,2,2,1,2,2,1,2,2,1};
	int[] backgrounds = {0,0,2,1,2,2,3,2,2,3,2,2,3,2,0,3,2,2,3};
	int backgroundnumber = 0;
	/**
	 * Stores and draws the high score table and language record, and fills the trig tables during
	 * loading.
	 */
	HighScores highscores = new HighScores();
	Table tables = new Table();
	Random rand = new Random();
	
	/**
	 * Current screen; the switch in updateScreen lists the page numbers.
	 */
	public static int page = -1;
	int loadpos = 0;
	
	/**
	 * Up to four scrolling messages: messageon holds the message id (0 means free) and messagey
	 * its y.
	 */
	int[] messageon = new int[4];
	int[] messagey = new int[4];
	/**
	 * Road footprint per object slot as triples of type, first row and last row. drawRoad2 reads
	 * slots 8 to 23, and a type of 0 means no footprint.
	 */
	int[] rdchange = new int[72];
	/**
	 * Pickup colours indexed by pickup kind. coltab and coltab2 give the two alternating stripe
	 * colours for ground and road.
	 */
	int[] pickupcols = {0x00ff00,0x0000ff,0xff0000, 0x404040, 0xc0c0c0, 0xff00ff, 0xff00ff, 0x00ffff};
	int[] coltab = {0x008000, 0x006000};
	int[] coltab2 = {0x0000ff, 0xe0e0e0};
	/**
	 * Colour per gate number, shared by the road gates and the results billboard.
	 */
	static int[] gatecols = {0xff0000, 0x00a000, 0x0000ff, 0xc000c0, 0x808000, 0x00a0a0, 0x606060, 0xa07040, 0x000000, 0x00a000, 0x0000ff, 0xc000c0 };
	/**
	 * A value of -1 marks a free slot; initObject fills slots 8 to 23.
	 */
	static int[] objectidentity = new int[24]; //0 = player 1 = traffic
	/**
	 * Screen x last computed for the object.
	 */
	static int[] objectx = new int[24];
	int[] objectdir = new int[24];
	int[] objectorder = new int[24];
	/**
	 * Steering pose of the player car, (steerdir + 28) / 4.
	 */
	int[] objectframe = new int[24];
	/**
	 * objecthit is 0 when untouched. Obstacles set it to 1 and grow it as they fly off. Cars use
	 * values of 4096 and above as a slowdown countdown. objecthitcount counts frames since an
	 * obstacle was hit.
	 */
	int[] objecthitcount = new int[24];
	int[] objecthit = new int[24];
	int[] objectspeed = new int[24];
	int[] objectdamage = new int[24];
	/**
	 * Lift height of a car raised by the UFO pickup, 0 to 30.
	 */
	int[] objectheight = new int[24];
	/**
	 * Set once an object's near-player trigger has fired, so it fires only once.
	 */
	int[] objectpast = new int[24];
	/**
	 * Gate result: 1 if the player passed within 80 of its centre, 2 if the gate was missed.
	 */
	int[] objectgateup = new int[24];
	/**
	 * Distance along the course in 1/16 linetab units. objectspos is the distance from the player
	 * in linetab units, (objectpos - objectpos[0]) >> 4.
	 */
	static int[] objectpos = new int[24];
	int[] objectspos = new int[24];
	/**
	 * Sideways position across the road, 0 at the centre. pobjectline keeps the previous value for
	 * the side hit test.
	 */
	static int[] objectline = new int[24];	
	static int[] pobjectline = new int[24];
	/**
	 * Tables for drawTextCenteredFlicker: rx holds per-row jitter, mp the effect for each 2-frame
	 * phase, and mpx and mpy a small x and y wobble.
	 */
	int[] rx = {3,1,-3,2,0,-2,1,0,-3,2,1,0};
	int[] mp = {0,1,4,0,5,0,0,4,0,0,0,2,3,0,0,0,0,0,0};
	int[] mpx = {-1,-2,0,1,-1,-1,0,-2,-1,0,0,0,-1,0,0,0};
	int[] mpy = {0,0,0,1,-1,0,-1,-1,0,-1,0,0,0,0,0,2};
	
	/**
	 * Thirteen-step sky gradients for 20 skies, built by createSky.
	 */
	int[][] horizoncols = new int[20][13];
	int moreinfo = 0;
	int scrollcredits = 0;
	
	/**
	 * Scratch rotated vertex coordinates used by draw3DObject3.
	 */
	int cx;
	int cy;
	int cz;
	
	/**
	 * Rotation angle of the model on the car select page, advanced 10 degrees per frame.
	 */
	int roty = 0;
	/**
	 * Frame counter bumped once per paint cycle; it drives blinking and animation phases.
	 */
	public static int timer = 0;
	
	/**
	 * Sine and cosine per whole degree, indexed 0 to 359.
	 */
	short[] sin_table = new short[360];
	short[] cos_table = new short[360];
	
	Image title;
	Image plate;
	Image smoke;
	Image dust;
	
	/**
	 * Backdrop images; the backgrounds table maps a background number to one of these.
	 */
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
	/**
	 * Images for road footprints: rdchange type minus 1 picks the image.
	 */
	Image[] tunnel = new Image[4];
	
	/**
	 * About page lines built by initAbout.
	 */
	public static String[] strAbout = new String[9];		
	Image imgIcon = null;
	
	/** Loads the title image and starts the repaint thread. */
	public MellatoRallyCanvas()
	{
		try
		{
			title = Image.createImage("/res/title.png");
			
			// page is set only after the image loads. If loading fails, page stays -1, the thread
			// is never started and nothing is drawn.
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
	/**
	 * Opens the pause overlay when the canvas is hidden mid-race and notes the pause time, so
	 * resuming adds the hidden span to gamepauseadjust.
	 */
	protected void hideNotify()
	{
		if (page == 3)
		{
			testquit = 1;
			pauseselect = 0;
			gamepausetime = gametime;						
		}
	}
	
	/**
	 * Drops references to the large image arrays and images, then asks the VM to collect; the quit
	 * page calls it.
	 */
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
	
	public void flushit( Image[] e )
	{
		for (int i = 0; i < e.length; i ++)
		{
			e[i] = null;
		}
	}
	
	/**
	 * Resets race state before a race: flags and timers, particles, all 24 object slots, the start
	 * grid, the stage 1 course objects, the start line objects, the 3D car models, the palettes
	 * and the sky tables. It is called during loading and from resetGame.
	 */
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
		
		// The grid row comes from the last finishing place. finishpos 8 gives row 0, where the
		// player starts at offset 0 behind rivals at 35 to 95. finishpos 1 gives row 7, where the
		// player starts at 65 with rivals from 25 to 85. Offsets are shifted left 4 into objectpos
		// units.
		int gridpos = 8 - finishpos;

		objectidentity[0] = 0;
		// Lanes alternate between -100 and 100. The player takes lane gridpos & 1 and rival i
		// takes (i + gridpos) & 1, so slots next to each other in number sit on opposite sides.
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
			objectpos[i] = (gridy[i + (gridpos << 3)] << 4);		
			if (i == 0)
			{
				objectline[i] = gridx[gridpos&1];
			}
			else
			{
				objectline[i] = gridx[(i + gridpos)&1];
			}
		}
		
		hilladjust = 400;
		hilladjust2 = 150;
		hilladjust3 = 500;
		hilladjust4 = 500;
		hillamount = 0;	
		int j = 0;
		
		// Stage 1 seeds slots from 8 onward with triples of id, position and side from course
		// object set 11, before the first course entry is read.
		if (stagenumber == 1)
		{
			for (int i = 0; i < Table.courseobjects[11].length; i += 3)
			{
				objectidentity[8+j] = Table.courseobjects[11][i];	
				objectpos[8+j] = (Table.courseobjects[11][i+1] << 4);
				objectline[8+j] = Table.courseobjects[11][i+2];			
				j++;
			}	
		}
		
		// Two fixed start objects follow in the next free slots. Id 51 at position 1760 draws a
		// white line across the road, and id 24 at 1760 plus the player's grid offset draws the
		// start gantry with the start banner.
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
				// Each car reuses the base palette with its channels moved, after green is cut to
				// 3/4 and blue to 1/4. Car 0 is unchanged. Car 1 puts green in red and red in
				// green. Car 2 puts blue in red and red in blue. Car 3 uses red for both red and
				// green. Example 0xC08040: g becomes 0x60 and b 0x10, giving 0x60C010, 0x1060C0
				// and 0xC0C010.
				g = g - (g >> 2);
				b >>= 2;
				if (i == 0)
				{
					carcolours[i][j] = Table.car1colours[j];
				}
				else
				if (i == 1)
				{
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
			for (j = 0; j < 20; j ++)
			{
				// Masking the lowest bit of each channel before the shift stops one channel
				// spilling into the next; 0xC0C010 becomes 0x606008.
				carcolours2[i][j] = (carcolours[i][j] & 0xfefefe) >> 1;
			}
		}
		
		for (int i = 0; i < 4; i++)
		{
			tcx[i] = 0;
			tcy[i] = 0;
		}		    
		// Sky gradients are given as start, middle and end colours. Several indexes are written
		// twice and the later call wins; for example, 5, 7, 8, 10, 11, 13 and 14 are first set by
		// the loop and then replaced.
		createSky( 0, 181,214,255, 0,0,200, 0,0,120 );
		createSky( 1, 181,214,255, 0,0,200, 0,0,120 );
		createSky( 2, 240,240,255, 0,0,200, 0,0,120  );
		
		createSky( 4, 240,240,255, 255,100,100, 0,0,255  );
		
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
	
	/**
	 * Builds the fixed perspective tables: the eight road line positions per row, the
	 * distance-to-row table, the 16 evenly spaced stripe positions, and the cleared bend and hill
	 * tables.
	 */
	private void initRoadTables()
	{
		int grad = 0;
		int grad2 = 0;
		int grad3 = 0;
		int grad4 = 0;
		int i;
		for (i = 0; i < 111; i++ )
		{
			// Each line moves outward by a fixed slope per row, kept in hundredths of a pixel: 2.1
			// px for the road edges, 2.6 px for the outer lines, and 0.8 and 0.75 px for the
			// centre lines. So at row 110, xtab[0] is 166 - 231 = -65 and xtab[3] is 184 + 231 =
			// 415.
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
		// The perspective values are copied from index 233, and linetabtot ends up as 233 plus the
		// length of Table.linevals. Entries 465 to 469 are then set to row 109, the bottom row,
		// replacing any copied values there.
		int j = 233;
		for (i = 0; i < Table.linevals.length; i++)
		{
			linetab[j] = Table.linevals[i];
			j++;
		}
		for (i = 465; i < 470; i++)
		{
			linetab[i] = 109;
		}
		linetabtot = j;
		// Stripe boundaries start evenly spaced: boundary i sits at i sixteenths of linetabtot, in
		// 1/16 units. With linetabtot 480, boundary 1 starts at 30 << 4 = 480.
		for (i = 0; i < 16; i ++)
		{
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
			// serviceRepaints blocks until paint has run, so each pass draws one frame. timer
			// counts frames, and the 40 ms sleep limits the rate to at most 25 frames per second.
			while (true)
			{
				repaint();
				serviceRepaints();
				timer++;
				if (!MellatoRally.running )
				{
					break;
				}
				Thread.sleep( 40 );
			}
			// Once the running flag drops, the language and high score records are saved before
			// the MIDlet is told it is destroyed. Any exception ends the thread without a message.
			highscores.rmsLang(1);
			highscores.rmsHighScoreTables(1);
			
			MellatoRally.g.notifyDestroyed();
		}
		catch ( Exception e )
		{
	    }
	}
	
	public void paint (Graphics g)
	{
		// The clock is recomputed once before drawing, so everything in the frame sees the same
		// gametime.
		gametime = System.currentTimeMillis() - gamepauseadjust;
		updateScreen (g);
	}


	// ////////////////////////////////////////////////////////

    /** build sky colour gradient lookup table: start -> mid -> end */
	private void createSky(int num, int rs, int gs, int bs, int rm, int gm, int bm, int re, int ge, int be)
	{
		int loop;
		// Colours are held in 8.8 fixed point so the 1/6 steps don't round away. Index 12 gets the
		// start colour, index 6 the middle colour and index 0 the end colour. For example, red
		// going 181 to 0 to 0 gives 181, 150 and so on.
		int r = rs<<8,g= gs<<8,b= bs<<8;
		int r2= re<<8,g2=ge<<8,b2=be<<8,rmid,gmid,bmid;
		rmid= rm<<8;
		gmid= gm<<8;
		bmid= bm<<8;
		loop= 12;
		int rinc,ginc,binc;
		rinc = (rmid - r)/6;
		ginc = (gmid - g)/6;
		binc = (bmid - b)/6;
		while (loop >= 0) {
			horizoncols[num][loop]= ((r>>8)<<16)+((g>>8)<<8)+(b>>8);
			r += rinc;
			g += ginc;
			b += binc;
			// After index 7 is written the colour has reached about the middle, so the step is
			// recomputed toward the end colour for indexes 6 down to 0.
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
		highscores.initTrigTables();
		initRoadTables();
	

		// Puts the start sequence back at its beginning: banner off to the right, dashboard hidden
		// below, lights at the first stop.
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
		// Flickering label of the selected entry, placed at y 300.
		drawTextCenteredFlicker(g, C.strMenu[menuselect], 300, 0, 0);
	}


	/** handle menu keys, returns the new selection */
	private int getMenuKeys(int menuselect) {

		// Acts only when no key has been used since the last release. Down and up move the cursor
		// with wrap (5 after 0, 0 after 5), and select key -6 or fire opens the entry through
		// gotomenu.
		if (holdALLKEYS==0){
		if ((keypressed & 8)==8) {
			allkeys = 0;

			holdALLKEYS=1;
			menuselect++;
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
			if (page != 33) {
				menugoto = menuselect;
				gotomenu(menugoto);
			}
		}
		}

		return menuselect;
	}


	/**
	 * Maps a main menu index to a page: 0 starts or continues a game, 1 asks to reset, 2 shows
	 * high scores, 3 info, 4 about, 5 quit, and 6 returns to the menu.
	 */
	private void gotomenu(int menuselect) {
		menugoto = -1;
		switch (menuselect) {

		case 0:
			// Past stage 1 the car was chosen earlier, so its sprite is reloaded and play goes
			// straight to stage select; otherwise the car select page opens.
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


	/**
	 * Fills the about page lines from app properties and fixed text; page 7 draws them.
	 */
	public void initAbout() {
		strAbout[0] = "版本:"+MellatoRally.g.getAppProperty("MIDlet-Version");
		strAbout[1]="BuildNO."+MellatoRally.g.getAppProperty("APP-BuildNO");
		strAbout[2]="语言:简体中文";
		strAbout[3]="详情:";
		strAbout[4]=MellatoRally.g.getAppProperty("MIDlet-Info-URL");
		strAbout[5]="客户服务:";
		strAbout[6]="请发邮件至";
		strAbout[7]="support@mail.example";
		strAbout[8]="或致电010-55501234";
	}


  /**
   * Draws the current page and handles its input. At the end it clears or releases the key state
   * so each press acts once, except while a direction is held during a race.
   */
  private void updateScreen(Graphics g) {
    g.setFont(fnt);

    // Pages: 0 loading, 1 title, 2 info, 3 race, 4 high scores, 5 car select, 6 stage select, 7
    // about, 30 main menu, 31 results, 32 name entry, 33 reset, 34 quit.
    switch (page) {
    case 0: {
      //~~~~~Loading screen
      g.setColor(0x000000);
      g.fillRect(0, 0, 240, 320);
      g.translate(0, 56);
      g.drawImage(title, (240 - title.getWidth()) / 2, 16, 0);
      drawTextCentered(g, "Acme Mobile Co.", title.getHeight() + 32,
          0x00c0ff);
      g.setColor(0xFF0000);
      // The bar frame is 104 pixels wide, 13 steps of 8, which matches loadpos reaching 13 before
      // the title page opens.
      g.drawRect(69, title.getHeight() + 48 + 18 - 1, 8 * 13, 10);
      g.drawRect(68, title.getHeight() + 48 + 18 - 2, 8 * 13 + 2, 10 + 2);

      g.setColor(0xffffff);

      //loading progress bar
      g.fillRect(70, title.getHeight() + 48 + 18, loadpos * 8, 8);

      g.translate(0, -56);
      //one loading step per frame
      try {
        // Each frame does one setup step and then bumps loadpos, so the bar redraws between steps.
        // After step 12 the next frame opens the title page.
        if(loadpos<1) loadpos++;
        else if(loadpos==1) {playername="          ".toCharArray();loadpos++;}
        else if(loadpos==2) {initialiseGame();loadpos++;}
        else if(loadpos==3) {highscores.initTrigTables();loadpos++;}
        else if(loadpos==4)	{highscores.rmsLang(0);loadpos++;}
        else if(loadpos==5)	{highscores.rmsHighScoreTables(0);loadpos++;}
        else if(loadpos==6) {Init_LR();loadpos++;}
        else if(loadpos==7) {Init_LR();loadpos++;}
        else if(loadpos==8) {initRoadTables();loadpos++;}
        else if(loadpos==9) {loadMainSprites();loadpos++;}
        else if(loadpos==10) {initAbout();loadpos++;}
        else if(loadpos==11) {loadpos++;}
        else if(loadpos==12) {loadpos++;}
        else initNewScreen(1);
      } catch(Exception e) {
        // A failing step leaves loadpos unchanged, so the same step is retried on the next frame
        // after the message is printed.
        System.out.println("loadpos = "+loadpos);
        System.out.println("LOADSCREEN ERROR!");
        System.out.println(e.toString());
      }
    }
    break;


    case 1: {
      g.setColor(0x000000);
      g.fillRect(0, 0, 240, 320);
      g.translate(0, 56);
      g.drawImage(title, (240 - title.getWidth()) / 2, 16, 0);
      drawTextCentered(g, "(c)Sample Rights Co.", title.getHeight() + 32,
          0xfffff0);
      drawTextCentered(g, "按任意键继续", title.getHeight() + 48 + 18, 0xffff00);
      g.translate(0, -56);
      // Any key leaves the title for the main menu, and the title image is released.
      if(allkeys!=0 && holdALLKEYS==0) {
        backgroundnumber = 0;
        initNewScreen(30);
        title = null;
      }
    }
    break;


    case 7: {
      drawBackdrop(g);
      g.setFont(fnt2);
      drawTextCentered(g, C.strMenu[4], 10, 0xff6714);
      g.setFont(fnt);
      for(int i = 0; i < strAbout.length; i++) {
        drawTextCentered(g, strAbout[i], 30 + i * 16, 0xc03700);
      }
      // The exit key is -6 or -7, depending on C.lrKey.
      if(holdALLKEYS==0&&allkeys==(C.lrKey?-6:-7))
        initNewScreen(30);

    }
    break;

    case 2: {
      //~~~~ Info pages
      int temp=0;
      // Info pages: moreinfo 0 to 4 picks the text list. Each page shows up to 14 lines (15 on
      // page 0) starting at scrollcredits and clamps scrollcredits to its own limit. The up arrow
      // shows only when not at the top, and the down arrow only when not at the end.
      drawFrontEndBackdrop(g,0,1);

      if(C.lrButton)
        drawText(g, "更多", 2, 300, 0xff6714);
      else
        drawText(g, "更多", 202, 300, 0xff6714);
	    if(moreinfo==4) {
	      g.setFont(fnt2);
        drawTextCentered(g,C.strMenu[9],10,0xff6714);
		    g.setFont(fnt);
                    if(scrollcredits > 5)
			scrollcredits = 5;

                    if(scrollcredits==0)
			drawUDArrows(g,100,300,0,1,0xff6714);
                    else if(scrollcredits==5)
			drawUDArrows(g,100,300,1,0,0xff6714);
                    else
			drawUDArrows(g,100,300,1,1,0xff6714);
                    for(int i = 0; i < C.strGoods.length; i++) {
                                if(i>=scrollcredits)
                    {
                      drawTextCentered(g, C.strGoods[i], 30 + temp * 18, 0xc03700);
                      if(++temp==14) break;
                    }
			}
	    }
      else if(moreinfo==3) {
	      g.setFont(fnt2);
        drawTextCentered(g,C.strMenu[8],10,0xff6714);
		    g.setFont(fnt);
			// This page doesn't scroll, so scrollcredits is forced back to 0.
			if(scrollcredits > 0)
			 scrollcredits = 0;
        for(int i = 0; i < C.strCar.length; i++) {
                                if(i>=scrollcredits)
                    {
			drawTextCentered(g, C.strCar[i], 30 + temp * 18, 0xc03700);
			if(++temp==14) break;
                    }
			}
      }
      else if(moreinfo==2) {
	      g.setFont(fnt2);
        drawTextCentered(g,C.strMenu[7],10,0xff6714);
		    g.setFont(fnt);
			if(scrollcredits > 0)
			 scrollcredits = 0;
        for(int i = 0; i < C.strKey.length; i++) {
                                if(i>=scrollcredits)
                    {
			drawTextCentered(g, C.strKey[i], 30 + temp * 18, 0xc03700);
			if(++temp==14) break;
                    }
			}
      }

      else if(moreinfo==1) {
	      g.setFont(fnt2);
        drawTextCentered(g,C.strMenu[6],10,0xff6714);
		    g.setFont(fnt);
			if(scrollcredits > 10)
			 scrollcredits = 10;
      
			if(scrollcredits==0)
				drawUDArrows(g,100,300,0,1,0xff6714);
			else if(scrollcredits==10)
				drawUDArrows(g,100,300,1,0,0xff6714);
			else
				drawUDArrows(g,100,300,1,1,0xff6714);
                for(int i = 0; i < C.strRule.length; i++) {
                  if(i>=scrollcredits)
                    {
                      drawTextCentered(g, C.strRule[i], 30 + temp * 18, 0xc03700);
                      if(++temp==14) break;
                    }
                }
	    }
			else if(moreinfo==0) {
				if(scrollcredits > 5)
					scrollcredits = 5;
				if(scrollcredits==0)
					drawUDArrows(g,100,300,0,1,0xff6714);
				else if(scrollcredits==5)
					drawUDArrows(g,100,300,1,0,0xff6714);
				else
					drawUDArrows(g,100,300,1,1,0xff6714);
				for(int i = 0; i < C.strMellato.length; i++) {
                                  if(i>=scrollcredits)
                                    {
                                      drawTextCentered(g, C.strMellato[i], 20 + temp * 18, 0xc03700);
                                      if(++temp==15) break;
                                    }
                                }
	    }
		// The left soft key leaves the info pages. If they were opened from the pause menu
		// (fromgameplay), it returns to the paused race; otherwise it goes to the main menu.
		// Select or fire moves to the next page, wrapping after 4.
		if(holdALLKEYS==0&&allkeys==-7) //leftKEY
		{
		  if(fromgameplay==1)
		  {
			allkeys=0; holdALLKEYS=1;
			page=3; //back to the paused race
		  }
		  else
		  {
			initNewScreen(30);
		  }
		  fromgameplay=0;
		}
		else if(holdALLKEYS==0&&(allkeys==-6||fire==1))
		{
	        allkeys=0; holdALLKEYS=1;
			moreinfo++;
			if(moreinfo==5)
				moreinfo=0;
			scrollcredits = 0;

		}

                
		// Up and down change scrollcredits by one. The upper bound of 30 is replaced by the page's
		// own limit on the next frame.
		if(holdALLKEYS==0)
		{
			if((keypressed & 4)==4) //up
			{
                                allkeys=0; holdALLKEYS=1;
			  if(scrollcredits>0)
			    scrollcredits--;
			}
			else if((keypressed & 8)==8) //down
			{
                                allkeys=0; holdALLKEYS=1;
				  if(scrollcredits<30)
					scrollcredits++;
			}
		}

    }
    break;

    case 3: {
      //~~~~~In-race screen
      int col;

      // Once the race or stage has ended, the frame shows only the result box, or the trophy after
      // winning stage 6, until stageover passes. It then opens the results page with the place
      // points; for example, finishpos 3 gives racepoints[2] = 1200.
      if(raceover>0||stageover>0)
      {
		  if((stagenumber==6)&&(finishpos==1))
		  {
            g.setColor(0xffffff);
            g.fillRect(0,0,240,320);
            g.drawImage(trophy,120,2,17);
			drawTextCentered(g,"恭喜！",132,0x000000);
			drawTextCentered(g,"您赢得了",150,0x000000);
			drawTextCentered(g,"拉力赛冠军",168,0x000000);
			drawTextCentered(g,"奖励10000美元",186,0x000000);

		  }
                  else
		  {

                    g.setColor(0xffffff);
                    g.fillRoundRect(40,40,160,80,8,8);
                    g.setColor(0xff6714);
                    g.fillRoundRect(42,42,156,76,8,8);

                    if(stagenumber==6)
                      drawTextCentered( g, "最终关卡", 50, 0xffffff);
                    else
                      drawTextCentered( g, "关卡 "+stagenumber, 50, 0xffffff);

                    drawTextCentered(g, "任务完成",70,0xffffff);
                    drawTextCentered(g, "你取得了第"+finishpos+"名",90,0x000000);
		  }
		  if((stageover>0)&&(gametime>stageover))
		    {
                      resetGame();
                      gatetotupdelay=gametime+2000;
                      gatetotup=0;
                      racepointstot=racepoints[finishpos-1]; //finish position is 1-based
                      initNewScreen(31);
                      break;
		    }

          // The return skips the key reset at the end of updateScreen.
          return;

      }

      // Pause overlay. The race isn't advanced while testquit is set.
      if(testquit>0) {

        g.setColor(0x000000);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        g.translate(0, 56);

        col=0xffffff;

        g.setColor(0xffffff);
        g.fillRoundRect(40,40,160,80,8,8);
        g.setColor(0xff6714);
        g.fillRoundRect(42,42,156,76,8,8);

        g.translate(0, -56);

        // Items are drawn as resume (y 52), info (y 72) and quit (y 92), matching pauseselect 0, 1
        // and 2; the selected item is white.
        if(quiton==0) {
          g.translate(0,56);
	      g.setFont(fnt2);
          if(pauseselect!=0)col=0x804010;else col=0xffffff;
          drawTextCentered(g,"继续游戏",52,col);
          if(pauseselect!=2)col=0x804010;else col=0xffffff;
          drawTextCentered(g,"退出",92,col);
          if(pauseselect!=1)col=0x804010;else col=0xffffff;
          drawTextCentered(g,C.strMenu[3],72,col);
          g.translate(0,-56);
		  g.setFont(fnt);
          if((holdALLKEYS==0)&&((keypressed & 8)==8)) //down
          {
	     allkeys=0; holdALLKEYS=1;
             if(pauseselect<2)
                  pauseselect++;
          }
          else if ((holdALLKEYS==0)&&((keypressed & 4)==4)) //up
          {
             allkeys=0; holdALLKEYS=1;
             if(pauseselect>0)
               pauseselect--;
          }
          else if((allkeys==-6||fire==1)&&holdALLKEYS==0)
          {
            if(pauseselect==2) //quit
            {
               allkeys=0; holdALLKEYS=1;
               quiton=1;

            }
			 else if(pauseselect==1) //info pages
            {

				fromgameplay=1;
				initNewScreen(2);
			 }

            else //resume
            {
               allkeys=0; holdALLKEYS=1;
               testquit=0;
               // Adding the paused span to gamepauseadjust makes gametime resume where it stopped.
               // If paused at 10000 and resumed when gametime reads 13000, the adjustment grows by
               // 3000, so the next frame reads 10000 again.
               gamepauseadjust+=gametime-gamepausetime;
               forceredraw=true;
               holdFIRE=1;
            }
          }
          if(quiton==0)
	     drawSelect(g,"确定",0xffffff);
        }
        if(quiton==1) {
          drawQuitSelect(g,"退出游戏",0);

          if(holdALLKEYS==0)
          {
            // In the quit confirmation, -6 abandons the race for the main menu, and -7 returns to
            // the race the same way as resume.
            if(allkeys==-6)//fire
              { resetGame();initNewScreen(30);}
            else if(allkeys==-7) //left
            {
               allkeys=0; holdALLKEYS=1;
               holdFIRE=1;
               testquit=0;
               gamepauseadjust+=gametime-gamepausetime;
               forceredraw=true;
               quiton=0;
            }
          }

        }

        // The overlay returns early, so it does its own key reset here.
        if(allkeys==0) //Reset key flags
        {
		  fire=0;
          keypressed=0;
          holdALLKEYS=0;
        }
        else if(holdALLKEYS==0)
        {
          allkeys=0;
        }
        else
          holdALLKEYS=0;
        return;
      }

      //~~~~~Sky
      g.translate(0, 98);
      g.setClip(0, 0, 240, 208);
      // t raises or lowers the backdrop with the hill height at row 80. On flat road it is 130/3 -
      // 45 = -2.
      int t=(130+hill[80])/3-45;
      int hwidth = 240;

      // Once the race is under way the sky and backdrop are redrawn every frame. During the start
      // sequence they are redrawn only on its first two frames or after a pause, and the other
      // start frames keep the earlier image under the banner.
      if((startrace==0)||(forceredraw)||(startrace>0&&startrace<3))
      {
        int gback=backgrounds[backgroundnumber];
        int k=12;
        // Sky bands 10 pixels high run upward from just above the backdrop, starting at gradient
        // index 12. The two lines under each band are drawn in its colour over the band below.
        for(int i = 100-backdrops[gback].getHeight()-t-10; i >= (-10); i -= 10) //sky bands
        {
            g.setColor(horizoncols[0][k]);
            g.fillRect(0, i, 240, 10);
            g.drawLine(0,i+11,240,i+11);
            g.drawLine(0,i+14,240,i+14);
            k--;
        }
        // The screen strip above the race view is filled with the last band colour, in
        // untranslated coordinates.
        g.translate(0, -98);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0,0,240,98);
        g.translate(0, 98);
        // The backdrop is drawn twice, 240 apart, so a scroll anywhere in -240 to 0 still covers
        // the whole width.
        g.drawImage(backdrops[gback],hscroll[0],100-backdrops[gback].getHeight()-t, 0);
        g.drawImage(backdrops[gback],hscroll[0]+hwidth,100-backdrops[gback].getHeight()-t, 0);

      }
      //HORIZON scrolling on bends
      if(bendgrad>=90)
        if(objectspeed[0]>0)
        {
          // Once a bend is fully open, the horizon scrolls sideways in proportion to bend and
          // speed. Bend 100 at speed 280 moves layer 0 by 14, layer 1 by 21 and layer 2 by 28 per
          // frame, each wrapped into -240 to 0.
          int temp=(bendamount*objectspeed[0])/2000;
          int temp2=(bendamount*objectspeed[0])/1300;
          int temp3=(bendamount*objectspeed[0])/1000;
          hscroll[2]=hscroll[2]+temp3;
          if(hscroll[2]<-hwidth)
            hscroll[2]+=hwidth; //wrap scroll offset
          if(hscroll[2]>0)
            hscroll[2]-=hwidth;
          hscroll[1]=hscroll[1]+temp2;
          if(hscroll[1]<-hwidth)
            hscroll[1]+=hwidth; //wrap scroll offset
          if(hscroll[1]>0)
            hscroll[1]-=hwidth;
          hscroll[0]=hscroll[0]+temp;
          if(hscroll[0]<-hwidth)
            hscroll[0]+=hwidth; //wrap scroll offset
          if(hscroll[0]>0)
            hscroll[0]-=hwidth;

        }

      // Controls stop once damage reaches 100; the crash message in updateStatus then takes over.
      if(objectdamage[0]<100)
        updatePlayerControls();

      // Order matters here. Controls set speed, steering and ltab. updateRoad moves the stripes
      // and spawns course objects. updateBends builds hill, bend and topofhill, which
      // updateObjects and drawRoad2 then read.
      updateRoad();
      updateBends();


      updateObjects(g);
      // During the start sequence the road is drawn only on the first two frames or after a pause.
      // startrace counts frames until updateStatus resets it to 0.
      if(startrace>0)
      {
          if((startrace<3)||(forceredraw))
                 drawRoad2(g);

          forceredraw=false;
          startrace++;
      }
      else
      {
          drawRoad2(g);

          // raceadvance counts down only after the start.
          if(raceadvance>0)
              raceadvance--;
      }
      drawObjects(g, 0, thill);
      updateSmoke(g);

      // The select key pauses the race, but not during the start sequence.
      if(allkeys == -6 && holdALLKEYS==0)
      { //Options
        allkeys=0; holdALLKEYS=1;
        if(startrace==0) //No pause during intro
        {
          testquit=1;
          pauseselect=0;
          gamepausetime=gametime;
        }
      }


      updateStatus(g);
      g.translate(0, -98);
      doMessages(g);
    }
    break;


    //~~~~Car select
    case 5: {
      // Car select shows stat bars, a flickering car name and the rotating 3D model. Up and down
      // change the car. Select loads the car sprite and moves to stage select, resetting the
      // points total when starting at stage 1.
      drawFrontEndBackdrop(g,1,1);

      g.translate(32,56);

      for(int i = 0; i < 5; i++) //stat bars
      {
        g.setColor(0x404040); //Blank bar colour
        g.fillRect(8,i*20+54,80,18); //80 width x 18 height
        g.setColor(0xff6714); //Highlight bar colour
        // The bar fill width is the stat times 4; car 0's first stat of 18 gives 72 of 80 pixels.
        g.fillRect(8,i*20+54,carstats[carselected][i]*4,18);
        drawText(g,C.strText[i],(80-C.strText[i].length()*18)/2+16,i*20+56,0xffffff);
      }
      drawTextCenteredFlicker(g, C.carnames[carselected],30,0,-72);

      // The model is drawn at (128, 70) in translated coordinates at depth 5000, tilted 190
      // degrees and turned by roty.
      draw3DObject3(g,fcar[0],carcolours[carselected],128,70,5000,190,roty,0,1); //CARS
      // Cars 0 and 2 get the second model drawn over the first in the half-bright palette.
      if((carselected&1)==0)
      {
        draw3DObject3(g,fcar[2],carcolours2[carselected],128,70,5000,190,roty,0,1);
      }

      roty+=10;
      if(roty>=360)
        roty-=360;
      if(holdALLKEYS==0)
      {
        if((keypressed & 4)==4) //up
        {
	      allkeys=0; holdALLKEYS=1;
				if(carselected>0)
				  carselected--;
	   }
       else if((keypressed & 8)==8) //down
       {
	      allkeys=0; holdALLKEYS=1;
          if(carselected<3)
            carselected++;
	   }
	   else if(allkeys == -6||fire==1)
	   {
	   	try {
	   	car1=Image.createImage("/res/mcar"+carselected+".png");
		}
		catch(Exception e)
	   	{}


	   	resetGame();
	   	if(stagenumber==1)
	   	playertotalpoints=0;
            initNewScreen(6);
	   }

	   else if(allkeys==-7)//KEYS
            {
              initNewScreen(30);
            }
      }

      // Arrows appear only where another car exists: above when carselected is above 0, below when
      // it is under 3.
      for(int i = 0; i < 5; i++) //selection arrows
      {
        g.setColor(0x000000);
        if(carselected>0)
          g.drawLine(128-4+i,38-i,133-i,38-i);
        if(carselected<3)
          g.drawLine(128-4+i,102+i,133-i,102+i);
      }
      g.translate(-32,-56);
      drawTextCenteredFlicker(g,"选择赛车",300,0,0);

    }
    break;

    //~~~~Stage select
    case 6: {
      drawFrontEndBackdrop(g,1,1);

      g.translate(0,56);
      {
        if(stagenumber<1)
          stagenumber=1;
        // Each stage starts at background (stage - 1) * 3; stage 2 uses background 3 and
        // groundtype stageground[3] = 1. The title names the places at each end of the stage.
        backgroundnumber=(stagenumber-1)*3;
        groundtype=stageground[backgroundnumber];

		g.setFont(fnt2);

        drawTextCentered(g,"关卡 "+stagenumber,28,0xff6714);
        drawTextCenteredFlicker(g,C.placenames[stagenumber-1],74,0,0);
        drawTextCenteredFlicker(g,"至",94,0,0);
        drawTextCenteredFlicker(g,C.placenames[stagenumber],114,0,0);
      }

      if((fire==1||allkeys==-6)&&holdALLKEYS==0)
      {
        // One road and bend update runs so the first race frame finds filled tables. For stage 1,
        // the triple at index 60 (slot 20) is given footprint type 3 over rows 0 to 300.
        updateRoad();
        updateBends();
        if(stagenumber==1)
        {
          rdchange[5*12]=3;
          rdchange[5*12+1]=300;
          rdchange[5*12+2]=0;
        }

        initNewScreen(3);
      }
      else if(allkeys==-7&&holdALLKEYS==0)//left
        {if(stagenumber==1)initNewScreen(5);else initNewScreen(30);}
      g.translate(0,-56);

    }
    break;

    case 4: {
      //~~~~~HiScores

      highscores.drawHighScores(g);
      // Leaving the table resets finishpos to 8, so the next race starts from the back row.
      if(holdALLKEYS==0&&allkeys==(C.lrKey?-6:-7))
      {
        {finishpos=8;initNewScreen(30);}
      }

    }
    break;

    // Name entry draws 4 rows of 8 letter cells, but the cursor stays within 0 to 27, where cell
    // 26 is space and 27 is delete. The name holds at most 9 characters.
    case 32:
    {
      //~~~~~High score name entry
      drawFrontEndBackdrop(g,0,0);
      g.translate(32,56);
      char[] stemp=new char[1];
        int namepos=playpos;
        drawTextCentered(g,"输入姓名",32,0);
        for(int j=0;j<4;j++)
        {
          for(int i=0;i<8;i++)
          {
            g.setColor(0);

            g.fillArc(14+i*18,62+j*20,16,18,0,360);
            if(charpos==i+(j<<3))
            {g.setColor(0xff6714-((timer&1)*0x808080));
            }
            else
              g.setColor(0xff6714);
            g.fillArc(15+i*18,63+j*20,14,16,0,360);
            drawText(g,C.nameentrytext[i+(j<<3)],19+i*18,j*20+63,0xffffff);
          }
        }
        drawText(g,String.valueOf(playername),30,146,0xff0000);
	if((holdALLKEYS==0)&&(fire==1||allkeys==-6))
	{
	    allkeys=0; holdALLKEYS=1;
	    if(charpos==26) //space
	    {
	      if(namepos<9)
              {playername[namepos]=' ';namepos++;}
	    }
            else if(charpos==27) //delete
            {
	      // Delete steps back one place and then blanks it, so at position 0 it blanks the first
	      // character.
	      if(namepos>0)
              {namepos--;}
	      playername[namepos]=' ';
            }
	    else
	    {
              stemp=C.nameentrytext[charpos].toCharArray();
              if(namepos<9)
                playername[namepos]=stemp[0];
	      if(namepos<9)
              namepos++;
	    }
	}
		else if((holdALLKEYS==0)&&((keypressed & 2)==2)) //Right
		{
			allkeys=0; holdALLKEYS=1;
			if(charpos<27)
				charpos++;

		}
		else if((holdALLKEYS==0)&&((keypressed & 1)==1)) //LEFT
		{
			allkeys=0; holdALLKEYS=1;
			if(charpos>0)
				charpos--;

		}
		else if((holdALLKEYS==0)&&((keypressed & 8)==8)) //down
		{
			allkeys=0; holdALLKEYS=1;
			// Down moves one row (8 cells) but never past cell 27; for example, from 22 it goes to
			// 27.
			if(charpos<32)
				charpos+=8;
			if(charpos>27)
				charpos=27;

		}
		else if((holdALLKEYS==0)&&((keypressed & 4)==4)) //up
		{
			allkeys=0; holdALLKEYS=1;
			if(charpos>=8)
			  charpos-=8;

		}
	   	else if((holdALLKEYS==0)&&(allkeys==-7))//leftKEY
		{
		  // The left soft key stores the total in the high score table, clears it, shows the table
		  // and saves the records.
		  highscores.placeHighScore(playertotalpoints);
		  playertotalpoints=0;
		  initNewScreen(4);
		  highscores.rmsHighScoreTables(1);
		}
      //blinking cursor
      if((gametime&0x1ffL)<256L)
        drawText(g,"_",String.valueOf(playername).substring(0,namepos).length()*8+30,146,0);

         g.translate(-32,-56);
	 if(C.lrButton)
	 {
             drawText(g,"确定",4,300,0);
             drawText(g,"提交",200,300,0);
	 }
	 else
	 {
             drawText(g,"提交",4,300,0);
             drawText(g,"确定",200,300,0);
	 }
         // The name position is stored back so it survives to the next frame.
         playpos=namepos;
       }
       break;

  case 33: //reset game and storage
     drawFrontEndBackdrop(g,0,0);
     g.translate(0,56);
     g.setColor(0xffffff);
     g.fillRoundRect(20,70,200,80,8,8);
     g.setColor(0xff6714);
     g.fillRoundRect(22,72,196,76,8,8);
     g.translate(0,-56);
     drawQuitSelect(g,"重置游戏？",30);
     if(holdALLKEYS==0)
     {
       if(allkeys==-7)//KEYS
       { initNewScreen(30);}
       // Clears every high score name and value, restarts from stage 1 and saves both records.
       if(allkeys==-6||fire==1)
       {
          for(int i=0;i<highscores.highscorenames.length;i++)
          {
            highscores.highscorenames[i]="";
            highscores.highscoretable[i]=0;
          }
          stagenumber=1;
          playertotalpoints=0;

          highscores.rmsLang(1);
          highscores.rmsHighScoreTables(1);

          initNewScreen(30);

       }
     }
      break;

  case 34: //quit game
    drawFrontEndBackdrop(g,0,0);
    g.translate(0,56);
    g.setColor(0xffffff);
    g.fillRoundRect(20,70,200,80,8,8);
    g.setColor(0xff6714);
    g.fillRoundRect(22,72,196,76,8,8);
    g.translate(0,-56);
    drawQuitSelect(g,"退出游戏",30);

     if(holdALLKEYS==0)
     {
       if(allkeys==-6||fire==1)
       {
         allkeys=0; holdALLKEYS=1;
		  for(int i=0;i<backdrops.length;i++)
	  	  {
			backdrops[i]=null;
		  }
         // Clearing running makes the thread leave its loop after this frame, save the records and
         // destroy the MIDlet.
         MellatoRally.running = false;
		 destroy();
       }
       else if(allkeys==-7)//KEYS
       { initNewScreen(30);}


     }
       break;

    case 30: {
      //~~~~~Main menu
      g.setFont(fnt2);
      drawMenu(g,mainmenuselect);
      mainmenuselect=getMenuKeys(mainmenuselect);
      g.translate(0,56);
      int ty=0;

      // Six plates are stacked with 2 pixels between them; the selected entry's text is white.
      for(int i=0; i<6;i++)
      {
		g.drawImage(plate,(240-plate.getWidth())/2,4+ty,0);
		if(i==mainmenuselect)
          drawTextCentered(g,C.strMenu[i],4+ty+4,0xFFFFFF);
        else
          drawTextCentered(g,C.strMenu[i],4+ty+4,0x000000);
        ty+=plate.getHeight()+2;

      }
      g.translate(0,-56);
    }
    break;

    case 31: {
      //~~~~~Race Results
      int gs,graceplus;

      // The forward arrow shows once gatetotup reaches 8, since gatetotup >> 3 is 1 only for 8 and
      // 9.
      drawFrontEndBackdrop(g,gatetotup>>3,0);
      if(raceover>0)
      	drawTextCenteredFlicker(g,"最终成绩",10,0,0);
      else
      	drawTextCenteredFlicker(g,"关卡 "+stagenumber+" 成绩",10,0,0);
      g.translate(32,56);
    	drawText(g,"第"+finishpos+"名",10+16,40,0xff6714);
      //----Billboard
      graceplus=0;

	  // The billboard scrolls with the tally. Up to 4 rows are shown, starting at gatetotup
	  // clamped to 0 to 5, so rows 0 to 3 show at first and rows 5 to 8 at the end.
	  gs=gatetotup;

      if(gs>6-1)
	      gs=5;
      if(gs<0)
	      gs=0;

      for(int i=gs;i<9;i++) //at most 4 rows
      {
        g.setColor(gatecols[i]);
        g.fillRect(26,60+i*20-gs*20,20,6);
        g.setColor(0x000000);
        g.drawLine(26,60+i*20-gs*20,26,60+14+i*20-gs*20);
        g.drawLine(46,60+i*20-gs*20,46,60+14+i*20-gs*20);

        drawText(g, "x",60,60+2+i*20-gs*20,0);
        drawText(g, String.valueOf(gatetotals[i]),74,60+2+i*20-gs*20,0xff0000);
        int temp=String.valueOf(gatetotals[i]*gatepoints[i]).length()*7;
        drawText(g, String.valueOf(gatetotals[i]*gatepoints[i]),150-temp,60+2+i*20-gs*20,0);

        graceplus++;

        if(graceplus==4)
          break;
      }
      int temp;
      drawText(g,"总分",26,144,0xff6714);
      temp=String.valueOf(racepointstot).length()*7;
      drawText(g,String.valueOf(racepointstot),150-temp,40,0);
      g.fillRect(10,140,156,2);
      temp=String.valueOf(playertotalpoints).length()*7;
      drawText(g,String.valueOf(playertotalpoints),150-temp,144,0);
      g.fillRect(10,160,156,2);

	  g.translate(-32,-56);

		//count the points up, one step every 100 ms
		if(gatetotupdelay<gametime)
      {
        // One tally step runs every 100 ms. First the place points move into the total. Then each
        // gate colour's count is taken down one gate at a time, each adding its gate value, and an
        // empty count moves the cursor to the next colour until it stops at 9. For example, two
        // red gates add 100 twice over 200 ms.
        if(racepointstot>0)
        {
          playertotalpoints+=racepointstot;
          racepointstot=0;
        }
	    else if(gatetotals[gatetotup]>0)
        {
          gatetotals[gatetotup]--;
          playertotalpoints+=gatepoints[gatetotup];
        }
        else
        if((gatetotals[gatetotup]==0)&&(gatetotup<9))
        {
          gatetotup++;
        }
        gatetotupdelay=gametime+100;
      }
      // Select acts only once the tally reaches 9. After stage 6 or a crash, the game ends through
      // name entry or the table; otherwise the records are saved and the next stage opens.
      if(allkeys==-6||fire==1)
      {
        allkeys=0; holdALLKEYS=1;
        if(gatetotup==9)
        {
          if((raceover>0)||(stagenumber==6))
          {
            raceover=0;
	        stagenumber=1;
            if(highscores.testHighScore(playertotalpoints))
              initNewScreen(32);
            else
            {
	          playertotalpoints=0;

	          initNewScreen(4);

            }
          }
          else
          {
            stagenumber++;
            highscores.rmsLang(1);
            highscores.rmsHighScoreTables(1);
            resetGame();
            initNewScreen(6);
          }
        }

      }

    }
    break;
    }


    // Key bookkeeping is skipped in a running race while a direction is held, so steering keeps
    // acting every frame. Otherwise, with no key pending all flags clear. A pending key that no
    // handler took is dropped. A key pressed while the hold was set is kept for the next frame and
    // the hold is released.
    if(page!=3 || testquit!=0 || keypressed==0)
    {
      if(allkeys==0) //Reset key flags
      {
	    fire=0;
        keypressed=0;
        holdALLKEYS=0;
      }
      else if(holdALLKEYS==0)
      {
        allkeys=0;
      }
      else
        holdALLKEYS=0;
    }
  }


	private void drawQuitSelect(Graphics g,String str,int ypos) 
	{
		g.translate(0, 56);
		g.setFont(fnt2);
		drawTextCentered(g, str, 70 + ypos, 0xFFFFFF);
		g.setFont(fnt);
		g.translate(0, -56);
		
		// Soft key bar: yes and no sit at the left and right, swapped by C.lrButton.
		g.setColor(0x000000);
		g.fillRect(0, 300, 240, 20);
		
		if(C.lrButton)
		{
			drawText(g, "是", 4,300,0xFFFFFF);
			drawText(g, "否", 218,300,0xFFFFFF);
		}
		else
		{
			drawText(g, "否", 4,300,0xFFFFFF);
			drawText(g, "是", 218,300,0xFFFFFF);
		}
	}


	
	/**
	 * Draws an up triangle with its tip at (x, y) when u is 1, and a down triangle with its tip at
	 * (x - 14, y + 4) when d is 1; each is 5 rows high.
	 */
	public void drawUDArrows(Graphics g,int x,int y, int u, int d, int col)
	{
		g.setColor(col);
		if(u==1)
		{
			for(int i=0;i<5;i++)
			{
				g.drawLine(x+i	, y+i, x-i, y+i	); 
			}		
		}

		if(d==1)
		{
			for(int i=0;i<5;i++)
			{
				g.drawLine(x-14+i	, y+4-i, x-14-i, y+4-i	); 
			}	
		}		
	}


	/**
	 * Light grey page with the back icon in the bottom corner chosen by C.lrBack.
	 */
	public void drawBackdrop(Graphics g)
	{
		g.setColor(0xF0F0F0);
		g.fillRect(0, 0, 240, 320);
		
		if( C.lrBack )
			g.drawImage(back,2,320-back.getHeight()-2 ,0);
		else
			g.drawImage(back,240-back.getWidth()-2,320-back.getHeight()-2 ,0);
		
	}


	/**
	 * Light grey page with an optional forward icon (f) and back icon (b) in the bottom corners;
	 * C.lrButton swaps which corner each uses.
	 */
	public void drawFrontEndBackdrop(Graphics g,int f,int b)
	{
		g.setColor(0xF0F0F0);
		g.fillRect(0, 0, 240, 320);
		
		if(C.lrButton)
		{
			if(f==1)
				g.drawImage(forward,2,320-forward.getHeight()-2 ,0);
			if(b==1)
				g.drawImage(back,240-back.getWidth()-2,320-back.getHeight()-2 ,0);
		}
		else
		{
			if(f==1)
				g.drawImage(forward,240-forward.getWidth()-2,320-forward.getHeight()-2 ,0);
			if(b==1)
				g.drawImage(back,2,320-back.getHeight()-2 ,0);
		}
	}


	
	private void updatePlayerControls()
	{
		// Pickups 0 or 1 raise top speed by 40, and pickup 7 by 80. Pickup 7 is checked last, so
		// it wins.
		int maxspeed  = gstats[carselected][0];
		int speedreduce;
		int temp;
			if( pickuptimers[0] > gametime || pickuptimers[1] > gametime ) 
		{
			maxspeed  = gstats[carselected][0] + 40;
		}
		
		if( pickuptimers[7] > gametime )
		{
			maxspeed  = gstats[carselected][0] + 80;
		}
		
		// After the finish object 50 the car brakes by 10 per frame, and when it stops the stage
		// ends 5 s later. The race page stops calling this once stageover is set, so stageover is
		// set only once.
		if( beginstageover > 0 )
		{
			objectspeed[0] -= 10;
			if( objectspeed[0] <= 0 )
			{
				objectspeed[0] = 0;
				
				stageover = gametime + 5000;
			}
			return;
		}
		//--------------------------------------------------
		// STEERING
		//--------------------------------------------------
		speedreduce = (objectspeed[0] * gstats[carselected][2]) / 1000;
		// Steering costs speed in per mille from gstats column 2: car 0 at speed 280 loses 280 *
		// 12 / 1000 = 3 per frame while turning.
		if( (keypressed&1) == 1 )										// LEFT		
		{
			objectspeed[0] -= speedreduce;
			// steerdir moves by the car's steering step each frame and stays within -28 to 28.
			// With no direction held, it drifts back toward 0 by 4 per frame.
			if( steerdir > -28 )
			{
				steerdir -= gstats[carselected][2];
				if( steerdir < -28 ) steerdir = -28;
			}
		}
		else if((keypressed&2) == 2)									// RIGHT
		{
			objectspeed[0] -= speedreduce;
			if( steerdir < 28 )
			{
				steerdir += gstats[carselected][2];
				if( steerdir > 28 ) steerdir = 28;
			}
		}
		else
		{
			// centre steer line
			if( steerdir > 0 )
			{
				steerdir -= 4;
				if( steerdir < 0) steerdir = 0;
			}
			else if( steerdir < 0 )
			{
				steerdir += 4;
				if( steerdir > 0) steerdir = 0;
			}
		}

		// No steering while the start sequence runs.
		if( startrace > 0)
		{
			steerdir = 0;							
		}

		// Up only starts a stopped car at speed 4; acceleration is automatic below top speed.
		if( ((keypressed&4) == 4) && (startrace==0) && (objectspeed[0] == 0) )		// straight on
		{
			objectspeed[0] = 4;
		}
		else if( (keypressed&8) == 8 )									// braking
		{
			if(objectspeed[0] > 0)
			{
				objectspeed[0] -= 20;
				if(objectspeed[0] < 0) 
					objectspeed[0] = 0;
			}
		}
		
		if( objectspeed[0] < maxspeed && startrace == 0 && objectspeed[0] > 0 ) // accelerate
		{				
			// Acceleration is 1/16 of the gap to top speed, at most 8 plus gstats column 1 and at
			// least 1. Car 0 at speed 4 with top speed 280 gets 276 >> 4 = 17, capped at 16.
			temp = ((maxspeed - objectspeed[0])>>4);
			if( temp > 8+gstats[carselected][1]) temp = 8+gstats[carselected][1];												// max acceleration
			if(temp==0) temp=1;
			objectspeed[0] += temp;
			if(objectspeed[0] > maxspeed) objectspeed[0] = maxspeed;
		}
		// Above top speed, for example after a boost ends, speed falls by gstats column 3 per
		// frame.
		if( objectspeed[0] > maxspeed )
		{
			objectspeed[0] -= gstats[carselected][3];
			if(objectspeed[0] < maxspeed) objectspeed[0] = maxspeed;
		}
		
		// Sideways drift is (600 - speed) / 2, at least 150, scaled by steerdir / 150, so slower
		// cars turn faster. At speed 280 with full steer that is 160 * 28 / 150 = 29 per frame; a
		// stopped car doesn't drift.
		temp = (600-objectspeed[0])/2;
		int rbumps[] = {0,1,-1,2};
		if(temp < 150) temp = 150;
		if(objectspeed[0] == 0) temp = 0;
		temp = (temp*steerdir)/150;
		objectline[0] += temp;
		
		// The road extends 220 each side of the centre, or 240 on the opening stretch of stage 1
		// (objectpos below 25500).
		int edgeofroad = 220;
		if(objectpos[0] < 255 * 100)
		{
			if(stagenumber == 1)
				edgeofroad = 240;
		}
		
		// Within 10 of the edge at a speed above 40, the car slows by 15 per frame, shakes on
		// alternate frames and throws dust. On the road, a random value of 0 to 15 picks a bump
		// when it is 0 to 3.
		if(objectline[0] < -(edgeofroad-10) || objectline[0] > (edgeofroad-10))
		{
			if(objectspeed[0] > 40)
			{
				// off the road: slow down, shake and throw up smoke
				objectspeed[0] -= 15;
				bumpy = timer&1;
				initSmoke(60+(rand.nextInt()&31),100+hill[80] - 0+ 58, 1);
			}
		}
		else
		{
			if(objectspeed[0] > 40)
			{
				temp = rand.nextInt()&0x0F;
				if(temp <= 3)
					bumpy = rbumps[temp];
				else
					bumpy = 0;
			}
		}
		if(objectline[0] < -edgeofroad)  objectline[0] = -edgeofroad;
		if(objectline[0] > edgeofroad) objectline[0] = edgeofroad;
		// ltab shifts each row by the bend minus the player's offset scaled by depth. With
		// objectline 100, row 50 shifts by 50 + 3 = 53 pixels, so nearer rows slide further.
		for(int i=0;i<110;i++)
		{
			ltab[i] = bend[i] - ((objectline[0] * i/100)+(objectline[0]>>5));
		}
		//--------------------------------------------------
		// FIRE BRAINS
		//--------------------------------------------------
		if( (fire==1 || allkeys == 53 || allkeys == -7) )
		{
			allkeys = 0;
			holdFIRE = 1;
			// Fire, key 5 or the left soft key launch a projectile 600 position units (37 linetab
			// units) ahead in the player's lane while any are left.
			if(brheads>0)
			{
				
				initObject(49, objectpos[0] + 200*3, objectline[0]);
				brheads--;
			}
		}
		if(allkeys == 0) holdFIRE = 0;
		
	}


	
	/**
	 * Switches page and sets the hold, so the key that caused the switch isn't also taken by the
	 * new page; scrolling starts at 0.
	 */
	private void initNewScreen(int npage)
	{
		allkeys = 0;												// prevent instant keypress
		holdALLKEYS = 1;
		page = npage;
		scrollcredits = 0;
	}


	public static void drawBannerText2(int type, Graphics g,String text,int x,int y,int w,int h,int col,int scroll,int xtab)
	{
		// Draws 8 by 8 bitmap glyphs from Table.letters2 as solid blocks, with positions in 8.8
		// fixed point so block spacing can be fractional. The glyphs come from type, not from
		// text: type 1 draws glyphs 8 and 9 with half-width blocks, type 2 glyphs 4 to 7, type 3
		// glyphs 0 and 1, and type 4 glyphs 2 and 3.
		int xpos = (x+1)<<8; //initial x position
		int sypos = (y+1)<<8, ypos = (y+1)<<8; //initial y position
		int pos = 16;  //position of bit in the letter
		int len = 6;  // length of the line of text
		int let = 0;// position within the letter table of current letter
		int left = x-3;
		int right = x+w;
		g.setClip(0, -56, 240, 320);
		// Width left over after 9 pixels per character for six characters is spread as extra
		// spacing, so each pixel column advances by one pixel plus hsize/256.
		w = (w - (len * 9))<<8;
		h = (h - 9)<<8;
		int hsize = (w/len)/8;
		int vsize = h/8;
		// When scrolling, xtab (the caller's startx) shifts the banner by xtab times (hsize +
		// 176)/256 pixels.
		if(scroll==1) xpos += ((hsize+256)-80) * xtab;	
		g.setColor(col);
		int sizeh = hsize>>8; if(sizeh < 2) sizeh = 2;
		int sizev = vsize>>8; if(sizev < 2) sizev = 2;
		int ttype = 0;
		int tnum = 2; 
		
		switch(type)
		{
			case 1: ttype = 8; sizeh /= 2; hsize/= 2; break;
			
			case 2: ttype = 4; tnum = 4; break;
			
			case 3: ttype = 0; break;
			
			case 4: ttype = 2; break;
			
			default:
				
				break;
		}
		for(int k=0;k<tnum;k++)
		{
		
			let = (k*8)+(ttype*8);
			// Bit 128 is the leftmost column. Columns off screen or outside the left to right
			// window are skipped but still advance x.
			for(pos=128;pos>=1;pos>>=1)
			{
				ypos = sypos;
				if( (xpos>>8) < 240 && (xpos>>8) > -sizeh && (xpos>>8) >= left && (xpos>>8) < right)
				{
					for(int i=0;i<8;i++)
					{
						if( (Table.letters2[i + let] & pos) != 0  && (ypos>>8) > -sizev)
						{
							g.fillRect((xpos>>8),(ypos>>8),sizeh,sizev);
						}
						ypos += vsize+256;
					}
				}
					xpos += hsize+256;
				
			}
		xpos += 256;
		}
		
	}


	private void drawBannerText(Graphics g,String text,int x,int y,int w,int h,int col,int scroll,int xtab)
	{
		// Same block renderer with a 5 by 5 font from Table.letters, five rows per glyph. 'A'
		// starts at 0 and 'B' at 5, and digit d at (27 + d) * 5, so '3' is at 150. '!' is at 130,
		// character 161 at 185, and any character above 200 at 20. Other characters below 'A' only
		// leave a gap of 5 hsize.
		int xpos = (x+1)<<8; //initial x position
		int sypos = (y+1)<<8, ypos = (y+1)<<8; //initial y position
		int pos = 16;  //position of bit in the letter
		int len = text.length();  // length of the line of text
		int let = 0;// position within the letter table of current letter
		int left = x-3;
		int right = x+w;
		// Scrolling banners are laid out as if 9 characters long.
		if(scroll==1) len=9;
		w = (w - (len * 6))<<8;
		h = (h - 6)<<8;
		int hsize = (w/len)/5;
		int vsize = h/5;
		if(scroll==1) xpos += ((hsize+256)-80) * xtab;	
		g.setColor(col);
		int sizeh = hsize>>8; if(sizeh < 2) sizeh = 2;
		int sizev = vsize>>8; if(sizev < 2) sizev = 2;
		for(int k=0;k<text.length();k++)
		{
			if(text.charAt(k) > 200)
				let = 20;
			else if(text.charAt(k) == 161)
				let = 185;
			else if(text.charAt(k) >= 48 && text.charAt(k) <= 57)
				let = (27 + (text.charAt(k)-48)) * 5;
			else if((text.charAt(k)-65)<0)
			{
				if(text.charAt(k) == 33)
					let = 130;
				else 
				{
					xpos += hsize * 5;
					continue;
				}
				
			}
			else
				let = (text.charAt(k)-65)*5;
			for(pos=16;pos>=1;pos>>=1)
			{
				ypos = sypos;
				if( (xpos>>8) < 240 && (xpos>>8) > -sizeh && (xpos>>8) >= left && (xpos>>8) < right)
				{
					for(int i=0;i<5;i++)
					{
						if( (Table.letters[i + let] & pos) != 0  && (ypos>>8) > -sizev)
						{
							g.fillRect((xpos>>8),(ypos>>8),sizeh,sizev);
						}
						ypos += vsize+256;	
					}
				}
				xpos += hsize+256;
			}
			xpos += 256;
		}
	}


	private void updateStatus(Graphics g) {
		// status...

		int ccol[] = { 0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0x00ffff,
				0x00ff00, 0x0000ff, 0xffff00, 0x00ffff };
		int ss[] = { 6, -56, -190 };
		// Coordinates shift 32 right and back to the screen top for the progress bar.
		g.translate(32, -98);
		g.setClip(0, 0, 240, 320);

		// Status bar

		g.setColor(0xe0e0e0);
		g.drawLine(8, 10, 169, 10);

		g.setColor(0xa0a0a0);
		g.drawLine(8, 11, 169, 11);

		g.setColor(0x404040);
		g.drawLine(8, 12, 169, 12);

		g.setColor(0);
		g.drawRect(8, 2, 162, 11);

	
		// The progress marker maps the stage onto 160 pixels. Stage 1 has 46500 / 160 = 290 units
		// per pixel, so a player at objectpos >> 4 = 29000 is drawn 100 pixels along.
		int[] stagelengths = {46500, 50350, 65000, 73000, 55100, 57200, 65000};

		int[] carColor = {
				0xffcc0000, 0xff00cc00, 0xff0000cc, 0xffcccc00,
				0xffcc0000, 0xff00cc00, 0xff0000cc, 0xffcccc00};
		
		g.setColor(carColor[carselected]);

		int temp = stagelengths[stagenumber-1] / 160;
		temp = (objectpos[0] >> 4) / temp;
		if (temp > 160)
			temp = 160;
		g.fillArc(temp + 8 - 3, 12, 6, 6, 0, 360);

		g.setClip(8, 2, 162, 32);
		// Rival icons sit around the player's icon at x 80, 1 pixel per 100 units relative to a
		// point 500 ahead of the player, clamped to ±80. A rival 1500 ahead is drawn 10 right.
		// They are drawn before the player's icon so it stays on top.
		for (int i = 7; i >= 1; i--) {
			g.setColor(ccol[i & 3]);
			temp = (objectpos[i] - (objectpos[0] + 500)) / 100;
			if (temp > 80)
				temp = 80;
			else if (temp < -80)
				temp = -80;
			g
					.drawImage(icar[i & 3], 80 + temp, 4,
							0);
		}

		g.drawImage(icar[carselected],
				80, 4, 0);

		g.translate(0, 98);
		g.setClip(0, 0, 240, 320);

	    if (brheads > 0) {
	        g.drawImage(burthead, 132, 132, 0);
	        drawText(g, "x" + brheads, 152, 140, 0xffff00);
	    }

	    int i;
	    
	    //damage bar
	    if (startrace == 0 && (objectdamage[0] < 80 || (timer & 3) >= 2)) {
	        // Damage shows as 5-pixel segments, one per 10 points, and blinks once it reaches 80.
	        g.setColor(0);
	        g.fillRect(2, 175, 50, 4);
	        g.setColor(0xff0000);
	        for (i = 0; i < objectdamage[0] / 10; i++) {
	            g.fillRect(2 + i * 5, 175, 5, 4);
	        }
	    }
	    int len;
	    int temp2;
	    //////////////////
	    // Powerups
	    temp = 0;
	    // While UFO pickup 3's timer is non-zero, the list starts one row lower.
	    if (pickuptimers[3] > 0) temp = 1;
	    // Active pickups other than 3 and 5 list a blinking name and a bar of remaining time.
	    // 15000 ms / 200 = 75 pixels fills the 75-pixel box; kind 1 lasts 10000 ms and divides by
	    // 140, giving 71, and also flashes a police light.
	    for (i = 0; i < 8; i++) {
	        if (pickuptimers[i] > gametime) {
	            if (i != 3 && i != 5) {
	                if ((timer & 3) < 2) {
	                    drawText(g, C.strText[7 + i + 1], 4, 20 + temp * 16, 0xffff00);
	                }
	                len = fnt.stringWidth(C.strText[7 + i + 1]);
	                g.setColor(0xff0000);
	                g.fillRect(8 + len, 20 + temp * 16, (int) ((pickuptimers[i] - gametime) / (i == 1 ? 140 : 200)), 8);
	                g.setColor(0xffff00);
	                g.drawRect(8 + len, 20 + temp * 16, 75, 8);
	                temp++;
	                if (i == 1) {
	                    g.setClip(140, 150, 23, 25);
	                    if ((timer & 7) == 2 || (timer & 7) == 4) {
	                        g.drawImage(plight, 117, 150, 0);
	                    } else {
	                        g.drawImage(plight, 140, 150, 0);
	                    }
	                    g.setClip(0, 0, 240, 320);
	                }
	            }
	        }
	    }

	    // The dashboard slides up one pixel per frame until dashy reaches -30.
	    if (dashy > -30) {
	        dashy--;
	    }
	    // Startlight text
	    if (startrace > 0) {
	        // The start banner first scrolls from 100 until it passes -100, 4 pixels per frame. It
	        // then restarts at 70 and moves left by 10 toward stops 6, -56 and -190 in turn, and
	        // reaching the third ends the start sequence.
	        if (startengines > 0) {
	            startx -= 4;
	            if (startx < -100) {
	                startx = 70;
	                startengines = 0;
	            }
	        } else {
	            if (starthold <= gametime) {
	                if (startx > ss[starttab]) {
	                    startx -= 10;
	                } else {
	                    starttab++;
	                    if (starttab == 3) {
	                        startrace = 0;
	                    }
	                }
	            }
	        }
	    }

	    // race position: 1 plus the cars ahead of the player

	    temp = 1;
	    // A rival counts as ahead only when it is more than 500 units in front.
	    for (i = 1; i < 8; i++) {
	        if (objectpos[i] - 500 > objectpos[0]) {
	            temp++;
	        }
	    }

	    g.translate(-32, 0);
	    g.setClip(0, 0, 240, 320);

	    currentpos = temp;

	    g.drawImage(dial1, 0, 205 + dashy + 5, 0);

	    // The speed needle turns 3/4 degree per speed unit from 150 degrees, so speed 280 gives
	    // 150 + 210 = 360, wrapped to 0. The second needle cycles with the low six bits of speed,
	    // 2 degrees each.
	    temp = 150 + (objectspeed[0] - (objectspeed[0] >> 2));

	    if (temp >= 360) temp -= 360;
	    temp2 = 150 + ((objectspeed[0] & 0x3f) << 1);
	    if (temp2 >= 360) temp2 -= 360;

	    g.translate(32, 0);
	    g.setClip(0, 0, 240, 320);

	    int tpos;
	    for (i = 0; i < 2; i++) {
	        // Each needle is drawn twice, black and then yellow one pixel right, for a shadow.
	        g.setColor(0xffff00 * i);
	        g.drawLine(101 + i, 208 + dashy + 16 + 5,
	                101 + i + cos_table[temp] / 28, 208 + dashy + 16 + 5 + sin_table[temp] / 28);
	        g.drawLine(69 + i, 208 + dashy + 16 + 5,
	                69 + i + cos_table[temp2] / 28, 208 + dashy + 16 + 5 + sin_table[temp2] / 28);
	    }

	    tpos = currentpos;
	    if (beginstageover > 0) tpos = finishpos;
	    // The displayed speed is half the internal value.
	    drawText(g, "" + (objectspeed[0] / 2), 0 + 15, 220 + dashy + 5, 0xffffff);
	    drawText(g, "第" + tpos + "名", 106 + 32, 220 + dashy + 5, 0xffffff);
	    g.translate(-32, 0);
	    g.setClip(0, 0, 240, 320);

	    // A wrecked car shows the game over box. After the gameover time the race ends as 8th with
	    // 200 place points, and the results page opens.
	    if (objectdamage[0] >= 100) {
	        g.setColor(0xffffff);
	        g.fillRoundRect(20, 40, 200, 80, 8, 8);

	        g.setColor(0xff6714);
	        g.fillRoundRect(22, 42, 196, 76, 8, 8);
	        drawTextCentered(g, "游戏结束", 50, 0xffffff);
	        drawTextCentered(g, "您的赛车", 70, 0);
	        drawTextCentered(g, "被撞毁了！", 90, 0);
	        if (gametime > gameover) {
	            resetGame();
	            finishpos = 8;
	            raceover = 1;
	            gatetotupdelay = gametime + 2000;
	            gatetotup = 0;
	            racepointstot = racepoints[finishpos - 1];
	            initNewScreen(31);
	        }
	        return;
	    }

	    // The mirror slides in by 10 per frame while the chase lasts and out afterwards, and the
	    // chase is cleared once the mirror is fully out.
	    if (policechase > 0 && policeinmirror == 1) {
	        if (policechase < gametime) {
	            if (rearmirrorx > -130) {
	                rearmirrorx -= 10;
	                if (rearmirrorx <= -130) {
	                    policechase = 0;
	                }
	            }
	        } else {
	            if (rearmirrorx < -30) {
	                rearmirrorx += 10;
	            }
	        }

	        // The police image sways with a sine and moves against the player's sideways offset.
	        mpolicex = 40 + (sin_table[mpolicemv] >> 4) - (objectline[0] >> 3);
	        mpolicemv += 2;
	        if (mpolicemv >= 360) mpolicemv -= 360;
	        // rearmirror
	        g.setColor(0);
	        g.fillRect(rearmirrorx, 49, 40, 6);
	        g.setColor(0xc0c0c0);
	        g.fillRect(rearmirrorx, 50, 40, 4);
	        g.setColor(0xf0f0f0);
	        g.fillRect(rearmirrorx, 51, 40, 2);

	        g.setColor(0);
	        g.fillRect(rearmirrorx + 40 - 2, 34, 68, 30);
	        g.setColor(0xc0ff);
	        g.fillRect(rearmirrorx + 40, 36, 64, 26);
	        g.setColor(0x808080);
	        g.fillRect(rearmirrorx + 40, 51, 64, 11);

	        g.setClip(rearmirrorx + 40, 36, 64, 30);
	        g.drawImage(mpolice, rearmirrorx + mpolicex, 40, 0);

	        // flashing police lights
	        if ((timer & 15) == 0 || (timer & 15) == 2) {
	            g.setColor(0xff8080);
	            g.fillArc(rearmirrorx + mpolicex + 43 - 4, 37, 8, 8, 0, 360);
	            g.setColor(0xffe0e0);
	            g.drawArc(rearmirrorx + mpolicex + 43 - 7, 34, 14, 14, 0, 360);
	        } else {
	            if ((timer & 15) == 8 || (timer & 15) == 10) {
	                g.setColor(0xffff);
	                g.fillArc(rearmirrorx + mpolicex + 21 - 4, 37, 8, 8, 0, 360);
	                g.setColor(0x80ffff);
	                g.drawArc(rearmirrorx + mpolicex + 21 - 7, 34, 14, 14, 0, 360);
	            }
	        }

	        g.setClip(0, 0, 240, 320);
	    }

	    // UFO overlay: it stays in while the pickup lasts. After expiry it rises back, and
	    // pickuptimers[3] is cleared once it is fully hidden. A random-coloured beam line sweeps
	    // up every 16 frames.
	    if (pickuptimers[3] != 0) {
	        if (pickuptimers[3] > gametime) {
	            if (ufoypos < 0) ufoypos++;
	        } else {
	            if (ufoypos > -20) ufoypos--;
	            if (ufoypos == -20) {
	                pickuptimers[3] = 0;
	            }
	        }
	        temp = (timer & 15) * 4;

	        g.setColor(rand.nextInt() & 0xffffff);
	        g.fillRect(temp, 100 - (timer & 15) * 6, 240 - (temp << 1), 1);

	        g.translate(32, 0);
	        g.setClip(0, 0, 240, 320);

	        g.setColor(0xff0000 & ufocolours[timer & 15]);
	        g.fillArc(40, ufoypos, 96, 30, 0, 360);
	        for (i = 0; i < 16; i++) {
	            g.setColor(0xffff00 & ufocolours[i]);
	            g.fillRect(i * 11, ufoypos, 11, 16);
	        }
	        g.setColor(ufocolours[timer & 7]);
	        g.fillRect(0 + (timer & 7) * 11, ufoypos, 11, 16);
	        g.setColor(ufocolours[8 + (timer & 7)]);
	        g.fillRect(80 + (timer & 7) * 11, ufoypos, 11, 16);

	        g.translate(-32, 0);
	        g.setClip(0, 0, 240, 320);
	    }

	}


	private void updateBends() {
		int same;
		int i;
		int v = 0;
		int temp = testvar;
		int av = -1;

		int ti = 0;
		int j = 240 - 28 + 20;
		int div = hillamount;
		same = -999;
		// Hill pass: rows 0 to 109 are cleared and rebuilt. Walking linetab from 230 to 469, the
		// angle i starts at hilladjust2 and rises by 1 per entry. Each new row value v below 110
		// sets three rows to -(sin(i - 90) * 100) / hillamount - 25600 / hillamount.
		if (hillamount > 0) {
			for (i = 0; i < 110; i++)
				hill[i] = 0;

			temp = objectspeed[0] >> 6;
			if (temp == 0 && objectspeed[0] > 0)
				temp = 1;
			hilladjust = 0;

			hilladjust2 = hilladjust2 - temp;
			if (hilladjust2 < 0)
				hilladjust2 += 360;
			hilladjust4 = hilladjust4 - temp;
			if (hilladjust4 < -270)
				hillamount = 0;
			hilladjust3 = hilladjust4;

			i = hilladjust2;

			for (j = 240 - 10; j < 240 + 230; j++) {

				if (linetab[j] != same) {
					temp = i - 90;
					if (temp < 0)
						temp += 360;
					if (temp >= 360)
						temp -= 360;
					if (temp >= 360)
						temp -= 360;

					v = linetab[j] + hilladjust;
					if (v >= 510)
						v -= 510; // Wraparound
					if (v < 110) {
						// hilladjust3 tracks where an entry lies within the hill's extent. Entries
						// outside 0 to 330 stay flat, so the hill has a start and an end that
						// approach the player as hilladjust4 falls.
						if (hilladjust3 > 330 || hilladjust3 < 0) {
							hill[v] = 0;
							hill[v + 1] = 0;
							hill[v + 2] = 0;
						} else {
							hill[v] = -(sin_table[temp] * 100)
									/ div - 25600 / div;

							hill[v + 1] = -(sin_table[temp] * 100)
									/ div - 25600 / div;

							hill[v + 2] = -(sin_table[temp] * 100)
									/ div - 25600 / div;

							// The angle at row 3 is kept so rows 0 to 2 can be filled by stepping
							// it back 5 degrees per row.
							if (v == 3)
								av = i;
						}
					}
					same = linetab[j];
				}
				i++;
				hilladjust3++;
			}

			if (av != -1) {
				for (i = 2; i >= 0; i--) {
					av -= 5;
					temp = av - 90;
					if (temp < 0)
						temp += 360;
					if (temp >= 360)
						temp -= 360;
					if (temp >= 360)
						temp -= 360;
					hill[i] = -(sin_table[temp] * 100) / div
							- 25600 / div;
				}
			}
		}

		// The crest is the smallest 100 + hill + row over all rows; drawRoad2 hides rows above it.
		topofhill = 100;
		topofhillstart = 0;
		if (hillamount > 0) {
			topofhill = 1000;
			for (i = 0; i < 110; i++) {
				if (100 + hill[i] + i < topofhill) {
					topofhill = 100 + hill[i] + i;
					topofhillstart = i;
				}
			}
		}

		// The bend table gets 90 quarter-circle samples, each written to a pair of rows from
		// bendgrad minus the cosine term up toward bendgrad. Their values run from -bendamount
		// toward the sine term minus bendamount.
		for (ti = 0; ti < 90; ti++) {
			int x = (sin_table[ti] * bendamount / 256);
			int y = (cos_table[ti] * bendgrad / 256);
			bend[bendgrad - y] = x - bendamount;
			bend[bendgrad - y + 1] = x - bendamount;
		}

	}


	public void draw3DObject3(Graphics g, short[] objectdata, int[] colourdata,
			int x, int y, int z, int xrot, int yrot, int zrot, int light) {

		int red, green, blue;
		int ptotal = objectdata.length;
		int totalpolys = ptotal / 9;
		int[] shade = null;

		// Wheel widths per 10-degree step of the rotation folded into 0 to 179, widest (12) near
		// side-on. At yrot 80 the index is 8, the width is 12 - 4 = 8 and the hub is 8 - 2 = 6.
		int[] ww = {4, 5, 6, 7, 8, 9, 10, 11, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 3 };

		int temp = yrot;
		if (temp >= 180) {
			temp -= 180;
		}

		int wheelwidth = (ww[temp / 10]) - (ww[temp / 10]) / 3;

		int wheelwidth2 = wheelwidth - wheelwidth / 3;

		shade = colourdata;
		int colpoint = 0, depth;

		ptotal = totalpolys * 9;
		for (int i = 0; i < ptotal; i += 9) {

			// Each vertex is turned about the vertical axis by yrot, then about the horizontal
			// axis by xrot, with products shifted right by 8. The y is pushed down by 10. The
			// point is projected as coordinate * 228 / depth, with 10 fractional bits kept through
			// the division.
			cx = (cos_table[yrot] * objectdata[i] + sin_table[yrot]
					* objectdata[i + 2]) >> 8;
			cz = (-sin_table[yrot] * objectdata[i] + cos_table[yrot]
					* objectdata[i + 2]) >> 8;
			cy = objectdata[i + 1];

			cy = (cos_table[xrot] * cy + -sin_table[xrot]
					* cz) >> 8;
			cz = (sin_table[xrot] * objectdata[i + 1] + cos_table[xrot]
					* cz) >> 8;

			depth = (z + cz);
			cx = cx << 10;
			cy = (cy + 10) << 10;

			polyx[0] = x + (((cx / depth) * 228) >> 10);
			polyy[0] = y + (((cy / depth) * 228) >> 10);

			cx = (cos_table[yrot] * objectdata[i + 3] + sin_table[yrot]
					* objectdata[i + 5]) >> 8;
			cz = (-sin_table[yrot] * objectdata[i + 3] + cos_table[yrot]
					* objectdata[i + 5]) >> 8;
			cy = objectdata[i + 4];

			cy = (cos_table[xrot] * cy + -sin_table[xrot]
					* cz) >> 8;
			cz = (sin_table[xrot] * objectdata[i + 4] + cos_table[xrot]
					* cz) >> 8;

			depth = (z + cz);
			cx = cx << 10;
			cy = (cy + 10) << 10;

			polyx[1] = x + (((cx / depth) * 228) >> 10);
			polyy[1] = y + (((cy / depth) * 228) >> 10);

			cx = (cos_table[yrot] * objectdata[i + 6] + sin_table[yrot]
					* objectdata[i + 8]) >> 8;
			cz = (-sin_table[yrot] * objectdata[i + 6] + cos_table[yrot]
					* objectdata[i + 8]) >> 8;
			cy = objectdata[i + 7];

			cy = (cos_table[xrot] * cy + -sin_table[xrot]
					* cz) >> 8;
			cz = (sin_table[xrot] * objectdata[i + 7] + cos_table[xrot]
					* cz) >> 8;

			depth = (z + cz);
			cx = cx << 10;
			cy = (cy + 10) << 10;

			polyx[2] = x + (((cx / depth) * 228) >> 10);
			polyy[2] = y + (((cy / depth) * 228) >> 10);

			// back-face test: only polygons facing the viewer are drawn
			if ((polyx[2] - polyx[1]) * (polyy[0] - polyy[1])
					- (polyx[0] - polyx[1]) * (polyy[2] - polyy[1]) < 0) {
				red = ((shade[colpoint] & 0xff0000) >> 16);
				green = ((shade[colpoint] & 0xff00) >> 8);
				blue = (shade[colpoint] & 0xff);

				// light 1 keeps the palette colour, because the added shade is 0; light 0 paints
				// every face one fixed skin tone.
				if (light == 1) {
					temp = 0;
					red += temp;
					if (red > 255)
						red = 255;
					else if (red < 0)
						red = 0;
					green += temp;
					if (green > 255)
						green = 255;
					else if (green < 0)
						green = 0;
					blue += temp;
					if (blue > 255)
						blue = 255;
					else if (blue < 0)
						blue = 0;
				} else {
					red = 0xff;
					green = 0xc7;
					blue = 0xa8;
				}

				// the remaining polygons are drawn as wheels
				if (colpoint >= 142) {
					// Main wheel W
					if (light == 0) {
						g.setColor(0xff, 0xc7, 0xa8);
					} else {
						g.setColor(0x00);
					}
					// Wheels are flat ellipses at the triangle's first vertex: a black tyre 6 high
					// and a grey hub 3 high, or skin tone for light 0.
					g.fillArc(polyx[0] - (wheelwidth >> 1), polyy[0] - 3,
							wheelwidth, 6, 0, 360);

					if (light == 0) {
						g.setColor(0xff, 0xc7, 0xa8);
					} else {
						g.setColor(0x808060);
					}
					g.fillArc(polyx[0] - (wheelwidth2 >> 1), polyy[0] - 1,
							wheelwidth2, 3, 0, 360);
					colpoint++;
					continue;
				}

				// The colour carries 0xFF in its top byte, which Graphics.setColor ignores.
				Polygon(g, red * 65536 + green * 256 + blue - 16777216, 3);
			}
			colpoint++;
		}
	}


	/**
	 * Clears the per-row edge counters so the first polygon starts from an empty table;
	 * Draw_Polygon then clears rows as it fills them.
	 */
	private void Init_LR() {
		for (int loop = 0; loop < 320; loop++)
			left_right[loop] = 0;
	}


	//polygon3d
	void Line(int y1, int y2, int x1, int x2) {
		int x_diff, y_diff, x_inc, y_inc, flag, error, loop, x, y, bottom;

		// Records the x of an edge at each screen row it crosses into position[0 or 1][row] and
		// counts crossings in left_right. A third or later crossing of a row is counted but not
		// stored. The lower end row is skipped, so two edges meeting at a vertex don't both count
		// it.
		x_inc = 1;
		y_inc = 1;
		error = 0;
		flag = 1;

		// x first holds the upper end row, which updates top_start. Edges entirely below row 319
		// or above row 0 are dropped.
		x = (y1 < y2) ? y1 : y2;
		bottom = (y1 < y2) ? y2 : y1;
		if (x < top_start)
			top_start = x;

		if ((x > 320 - 1) || (bottom < 0))
			return;

		x_diff = x2 - x1;
		y_diff = y2 - y1;

		if (y_diff < 0) {
			y_diff = -y_diff;
			y_inc = -1;
		}

		// A vertical edge is walked along y with x held fixed.
		if (x_diff < 0) {
			x_diff = -x_diff;
			x_inc = -1;
		} else if (x_diff == 0) {
			x_diff = y_diff;
			x_inc = 0;
		}

		x = x1;
		y = y1;

		// Mostly horizontal edges step x each loop and store only the first x reached on each row
		// (tracked by flag). Steeper edges step y each loop.
		if (x_diff > y_diff) {
			for (loop = 0; loop <= x_diff; loop++) {
				if ((y >= 0) && (y < 320) && (flag == 1) && (y != bottom)) {
					if (left_right[y] < 2)
						position[left_right[y]][y] = x;
					left_right[y]++;
					flag = 0;
				}
				x += x_inc;
				error += y_diff;
				if (error >= x_diff) {
					error -= x_diff;
					y += y_inc;
					flag = 1;
				}
			}
		} else {
			for (loop = 0; loop <= y_diff; loop++) {
				if ((y >= 0) && (y < 320) && (y != bottom)) {
					if (left_right[y] < 2)
						position[left_right[y]][y] = x;
					left_right[y]++;
				}
				y += y_inc;
				error += x_diff;
				if (error >= y_diff) {
					error -= y_diff;
					x += x_inc;
				}
			}
		}
	}


    void Draw_Polygon(Graphics g, int color) {
        int length;
        int start;
        int pos0;
        int pos1;

        // set color and get starting point
        g.setColor(color);
        // Filling starts at the top row, clamped to 0 to 207, and runs down while each row has
        // exactly two edges. It draws the span between them, clipped to 0 to 239, and resets the
        // row's counter; the first row without two edges stops it.
        int loop = (top_start < 0) ? 0 : top_start;
        if (0 > loop) {
            loop = 0;
        }
        if (loop > 207) {
            loop = 207;
        }

        // run through status table until end encountered
        while ((2 == left_right[loop]) && (loop < 320)) {

            // find left and right position
            pos0 = position[0][loop];
            pos1 = position[1][loop];

            // find left most position and length
            length = Math.abs(pos1 - pos0) + 1;
            start = (pos0 < pos1) ? pos0 : pos1;

            // should we draw: on-screen?
            if (((start + length) >= 0) && (start < 240)) {
                if (start < 0) {
                    length += (start - 0);
                    start = 0;
                }
                if ((start + length) > 239) {
                    length = (240 - start);
                }
                if (length > 0) {
                    g.drawLine(start, loop, start + length, loop);
                }
            }

            // clear entry in table
            left_right[loop] = 0;
            loop++;
        }
    }


    //  Draw a n-sided polygon 
    // g - Graphics object
    // color - FRGB value
    // nsides - number of sides to polygon, points stored in lists polyx[] and polyy[]
    // return value - None
    void Polygon(Graphics g, int color, int nsides) {
        int x1;
        int y1;
        int x2 = 0, y2 = 0;

        // On the race page (3) the polygon isn't drawn.
        if (page == 3) {
            return;
        }

        // top_start starts at 320 so any edge lowers it. Horizontal edges are skipped because they
        // cross no row, and the closing edge back to the first vertex is added after the loop.
        top_start = 0x140;
        x1 = polyx[0];
        y1 = polyy[0];

        // run through n-sided polygon
        for (int loop = 0; loop < (nsides - 1); loop++) {

            // get next x and y coordinates
            x2 = polyx[loop + 1];
            y2 = polyy[loop + 1];

            // if start y different from end y
            if (y1 != y2) {
                Line(y1, y2, x1, x2);
            }

            x1 = x2;
            y1 = y2;
        }
        x1 = x2;
        x2 = polyx[0];
        y1 = y2;
        y2 = polyy[0];

        // if start y different from end y
        if (y1 != y2) {
            Line(y1, y2, x1, x2);
        }

        // draw polygon
        Draw_Polygon(g, color);
    }


    // The road
    private void updateRoad() {
        int speed = objectspeed[0];

        // New course objects appear 300 linetab units ahead of the player, the distance at which
        // objects are clamped to the far row.
        coursepos = (objectpos[0] >> 4) + 300;
        bendgradp += speed;

        // run through whole course, advanced at rate equal to the player's speed
        for (int i = 0; i < 16; i++) {

            // increment cspeed[i]
            cspeed[i] += speed;

            // if line table position is greater than end of table, then
            // then go to next angle, and position
            if ((cspeed[i] >> 4) >= linetabtot) {
                // Each wrap of stripe 0 reads the next course entry. An entry of 32768 or more
                // spawns pickup 69 + (entry - 32768) 200 units further on, at side -120 to 135
                // from the frame counter; 32770 spawns pickup 71. Entries of 200 to 32767 start a
                // hill with that divisor, 0 straightens, 1 to 49 changes nothing here, and any
                // other value opens a bend of that strength.
                cspeed[i] -= (linetabtot << 4);

                // is this the starting line objects?
                if (i == 0) {
                    coursetab++;
                    if (coursetab >= Table.coursei[stagenumber - 1].length) {
                        coursetab = 0;
                    }
                    if (coursetab < Table.coursei[stagenumber - 1].length) {

                        // see if time objects have to be put into course
                        if (Table.coursei[stagenumber - 1][coursetab] >= 32768) {
                            initObject(69 + (Table.coursei[stagenumber - 1][coursetab] - 32768), ((coursepos + 200) << 4), -120 + (timer & 0xff));
                            coursetab++;
                        } else if (Table.coursei[stagenumber - 1][coursetab] >= 200) {
                            hilladjust4 = 280;
                            hilladjust2 = 290;
                            hillamount = Table.coursei[stagenumber - 1][coursetab];
                            coursetab++;
                        } else if (Table.coursei[stagenumber - 1][coursetab] < 50 && Table.coursei[stagenumber - 1][coursetab] >= 0) {
                            if (Table.coursei[stagenumber - 1][coursetab] == 0) {
                                bendtype = 0;
                                coursetab++;
                            }
                        } else {
                            bendtype = 1;
                            bendamount = Table.coursei[stagenumber - 1][coursetab];
                            bendgrad = 0;
                            bendgradp = 0;
                            bendopen = 100;
                            bendclose = 270;
                            coursetab++;
                        }

                        // put new set of objects onto course
                        if (Table.coursei[stagenumber - 1][coursetab] != 0 && Table.coursei[stagenumber - 1][coursetab] < 50) {
                            // The entry now at coursetab, if 1 to 49, names a set of object
                            // triples in Table.courseobjects spawned relative to coursepos. After
                            // a pickup, hill, bend or straighten entry the index has already moved
                            // on; an entry of 1 to 49 keeps its place and is read here directly.
                            for (int j = 0; j < Table.courseobjects[Table.coursei[stagenumber - 1][coursetab]].length; j += 3) {
                                initObject(Table.courseobjects[Table.coursei[stagenumber - 1][coursetab]][j], (coursepos + Table.courseobjects[Table.coursei[stagenumber - 1][coursetab]][j + 1]) << 4, Table.courseobjects[Table.coursei[stagenumber - 1][coursetab]][j + 2]);
                            }
                        }

                    }
                }
            }
        }
    }


// All the objects
    private void updateObjects(Graphics g) {
        int i = 0;
        int j = 0;
        int temp = 0;

        // move OnScreen Objects

        for (i = 0; i < 24; i++) {
            // Per-slot logic by object kind; kinds not listed have no per-frame behaviour.
            if (objectidentity[i] != -1) {
                switch (objectidentity[i]) {

                    case 2:
                    case 3:
                    case 4:
                    case 9:
                    case 10:
                    case 11:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 24:
                    case 25:
                    case 26:
                    case 36:
                    case 37://  Background change
                    case 38:
                    case 39:
                    case 40:
                    case 41://  Total end
                    case 42:
                    case 43:
                    case 45:
                    case 46:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 58:

                        // Scenery and trigger objects. Within 50 units each trigger fires once
                        // (objectpast). A gate records a pass if the player is within 80 sideways.
                        // 37 moves to the next background, 41 ends the stage 5 s later with a
                        // 10000 bonus for first place, and 50 starts braking to a stop.
                        objectspos[i] = (objectpos[i] - objectpos[0]) >> 4;
                        if (objectspos[i] < 50) {
                            if (objectidentity[i] >= 55 && objectidentity[i] <= 58 && objectpast[i] == 0) {
                                if ((objectline[0] - objectline[i]) > -80 && (objectline[0] - objectline[i]) < 80) {
                                    objectgateup[i] = 1;
                                } else {
                                    objectgateup[i] = 2;
                                }
                            } else if (objectidentity[i] == 37 && objectpast[i] == 0) {
                                {
                                    backgroundnumber++;
                                    groundtype = stageground[backgroundnumber];
                                }
                            } else if (objectidentity[i] == 41 && objectpast[i] == 0) {
                                stageover = gametime + 5000;
                                finishpos = currentpos;
                                if (finishpos == 1) {
                                    playertotalpoints += 10000;
                                }
                            } else if (objectidentity[i] == 50 && objectpast[i] == 0) {
                                beginstageover = 1;
                                finishpos = currentpos;
                            }
                            objectpast[i] = 1;
                            // When an object falls behind the player it is freed and its road
                            // footprint cleared. A passed gate scores its colour and advances
                            // gatenumber. The tenth gate in a row (gatenumber 9) restarts the
                            // sequence and grants pickup 7 for 15 s, while a missed gate shows
                            // message 19 and restarts it.
                            if (objectspos[i] < 0) {
                                objectidentity[i] = -1;
                                rdchange[i * 3] = 0;
                                if (objectgateup[i] == 1) {
                                    initMessage(9 + gatenumber);
                                    gatetotals[gatenumber]++;
                                    if (gatenumber < 9) {
                                        gatenumber++;
                                    } else {
                                        gatenumber = 0;
                                        pickuptimers[7] = gametime + 15000;
                                    }
                                } else if (objectgateup[i] == 2) {
                                    initMessage(19);
                                    gatenumber = 0;
                                }
                            }
                        }

                        // Crossing vehicles move 16 per frame, 45 leftward and 46 rightward, and
                        // wrap at ±500. Once hit, 45 stays put while more than 110 right of the
                        // player, and 46 while more than 110 left.
                        if (objectidentity[i] == 45) {
                            if (objecthit[i] > 0 && objectline[i] > (objectline[0] + 110)) {
                            } else {
                                objectline[i] -= 16;
                            }
                            if (objectline[i] < -500) {
                                objectline[i] = 500;
                            }
                            testCollision(g, i, 30, 110, 10);
                        } else if (objectidentity[i] == 46) {
                            if (objecthit[i] > 0 && objectline[i] < (objectline[0] - 110)) {
                            } else {
                                objectline[i] += 16;
                            }
                            if (objectline[i] > 500) {
                                objectline[i] = -500;
                            }
                            testCollision(g, i, 30, 110, 10);
                        }
                        break;

                    // Time extra
                    case 69:
                    case 70:
                    case 71:
                    case 72:
                    case 73:
                    case 74:
                    case 75:
                    case 76:

                        // Pickups are only freed here once behind; drawObjects handles collection.
                        objectspos[i] = (objectpos[i] - objectpos[0]) >> 4;
                        if (objectspos[i] < 0) {
                            objectidentity[i] = -1;
                            rdchange[i * 3] = 0;
                        }
                        break;

                    case 7:
                    case 8:
                    case 12:
                        objectspos[i] = (objectpos[i] - objectpos[0]) >> 4;
                        if (objectspos[i] < 0) {
                            objectidentity[i] = -1;
                        }
                        break;

                    // Kinds 22 and 23 drift forward 50 units per frame.
                    case 22:
                    case 23:
                        objectspos[i] = (objectpos[i] - objectpos[0]) >> 4;
                        objectpos[i] += 50;
                        break;

                    case 49:
                        objectspos[i] = (objectpos[i] - objectpos[0]) >> 4;

                        // see if hit anything
                        for (j = 1; j < 24; j++) {
                            // The projectile hits the first rival, kind 44 car or police car that
                            // is 0 to 500 units behind it and within 70 sideways. The target gets
                            // 4224, a 128-frame slowdown above 4096, and the projectile gets 4096,
                            // which makes drawObjects free it.
                            if (objectidentity[j] == 1 || objectidentity[j] == 44 || objectidentity[j] == 47) {
                                if ((objectpos[i] - objectpos[j]) > 0 && (objectpos[i] - objectpos[j]) < 500) {
                                    if (j != i) {
                                        if ((objectline[i] - objectline[j]) > -70 && (objectline[i] - objectline[j]) < 70) {
                                            objecthit[j] = 4224;
                                            objecthit[i] = 4096;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // The projectile also vanishes beyond 200 units or once behind the player,
                        // and it flies at the player's speed plus 100.
                        if (objectspos[i] < 0 || objectspos[i] > 200) {
                            objectidentity[i] = -1;
                            rdchange[i * 3] = 0;
                        }
                        objectpos[i] += objectspeed[0] + 100;
                        break;

                    case 0:
                        // The player moves by its own speed, and its pose 0 to 14 follows
                        // steering. On a bend it is pushed sideways by bendamount * bendgrad / 110
                        // * speed / 600 unless pickup 7 runs. Bend 100 fully open (110) at speed
                        // 300 pushes 50 per frame.
                        objectpos[i] += objectspeed[i];
                        objectframe[0] = (steerdir + 28) / 4;
                        if (objectx[0] > 250) {
                            objectx[0] = 250;
                        }

                        if (objectx[0] < -250) {
                            objectx[0] = -250;
                        }

                        if (bendamount != 0) {
                            int ba = ((bendamount * bendgrad) / 110);
                            if (pickuptimers[7] > gametime) {
                            } else {
                                objectline[0] += ((ba * objectspeed[0]) / 600);
                            }
                        }
                        break;


                    // Rest of cars
                    case 1:
                    case 44:
                    case 47:
                    case 48:
                        // Work out position in relation to the player car
                        objectspos[i] = (objectpos[i] - objectpos[0]) >> 4;
                        // UFO effect: rivals within 150 either way rise up to 30 and crawl at half
                        // the player's speed while pickup 3's timer is non-zero, then settle back
                        // down.
                        if (objectspos[i] < 150 && objectspos[i] > -150 && pickuptimers[3] > 0) {
                            if (objectheight[i] < 30) {
                                objectheight[i]++;
                            }
                            objectspeed[i] = (objectspeed[0] - (objectspeed[0] >> 1));
                        } else {
                            if (objectheight[i] > 0) {
                                objectheight[i]--;
                            }
                        }

                        // A stationary police car starts a 20 s chase when the player passes it
                        // faster than gstats column 4, unless pickup 1 is running.
                        if (objectidentity[i] == 47) {

                            // should we start chasing ?
                            if (objectspos[i] < 0 && objectspeed[0] > gstats[carselected][4]) {
                                if (objectspeed[i] == 0 && pickuptimers[1] < gametime) {
                                    policechase = gametime + 20000;
                                    objectspeed[i] = 10;
                                }
                            }

                            // if we are chasing then go
                            if (policechase > gametime) {

                                // work out police car speed
                                if (objectspos[i] < 20 && objectspeed[i] < (gstats[carselected][0] - 40)) {
                                    // While chasing and under 20 units ahead of the player
                                    // (including behind), the police car gains 20 per frame up to
                                    // top speed minus 40. Further ahead, it closes toward player
                                    // speed minus 4 by a quarter of the gap each frame.
                                    objectspeed[i] += 20;
                                } else if (objectspos[i] >= 20) {
                                    temp = (objectspeed[0] - 4 - objectspeed[i]) >> 2;
                                    objectspeed[i] += temp;
                                }
                                if (objectspeed[i] < 0) {
                                    objectspeed[i] = 0;
                                }
                                objectpos[i] += objectspeed[i];
                                objectspos[i] = (objectpos[i] - objectpos[0]) >> 4;
                                // policeinmirror tells updateStatus to show the mirror while the
                                // police car is under 20 units ahead.
                                if (objectspos[i] < 20) {
                                    policeinmirror = 1;
                                } else {
                                    policeinmirror = 0;
                                }
                                // use police car steer to get behind the player car
                                if (objectspeed[i] > 150) {
                                    // Above speed 150, the police car steers back from the left
                                    // verge and, when 20 to 40 ahead, toward within 60 of the
                                    // player's lane.
                                    if (objectline[i] < -200) {
                                        objectline[i] += 5;
                                    }
                                    if (objectspos[i] > 20 && objectspos[i] < 40) {
                                        if (objectline[i] > (objectline[0] + 60)) {
                                            objectline[i] -= 5;
                                        }
                                        if (objectline[i] < (objectline[0] - 60)) {
                                            objectline[i] += 5;
                                        }
                                    }
                                }
                            } else {
                                // delete police car if at end of chase
                                if (objectspos[i] < 0) {
                                    objectidentity[i] = -1;
                                }
                            }
                        }

                        // get distance from player car, clamped to the line table range
                        objectspos[i] = (objectpos[i] - objectpos[0]) >> 4;
                        temp = objectspos[i];
                        if (temp < 0) {
                            temp = 0;
                        } else if (temp > 300) {
                            temp = 300;
                        }

                        // get y position from pos of car and position relative to player car
                        j = linetab[469 - temp];

                        // get scaled x from pos of car and position relative to player car
                        int ln = 175 + (((j * objectline[i]) / 100) + (objectline[i] >> 5));
                        // objectx adds the row's shift so cars follow bends and the player's
                        // offset. At row 60 with objectline 100, ln = 175 + 60 + 3 = 238.
                        objectx[i] = ln + ltab[j] + roadxpos;

                        if (objectidentity[i] == 48 && objectspos[i] < 0) {
                            objectidentity[i] = -1;
                        }

                        // car in front problem
                        if (objectspos[i] > 0 && objectspos[i] < 80 && startrace == 0 && objectspeed[i] > 0 && pickuptimers[1] > gametime) {
                            // With pickup 1 active, cars 0 to 80 ahead and within 80 sideways move
                            // 10 away from the player each frame.
                            if (objectline[i] < objectline[0] && (objectline[0] - objectline[i]) < 80) {
                                objectline[i] -= 10;
                            } else if (objectline[i] > objectline[0] && (objectline[0] - objectline[i]) > -80) {
                                objectline[i] += 10;
                            }
                        }

                        // car in front problem
                        if (objectspos[i] > 0 && objectspos[i] < 40 && startrace == 0 && objectheight[i] < 10) {
                            // Cars 0 to 40 ahead, within 60 sideways and not lifted are handled
                            // here. Under 20 ahead, the car jumps 80 to the other side of the
                            // player. From 20 up, if the player is faster and pickups 6 and 7
                            // aren't running, the player is set back 600 units behind the car. A
                            // near-centred hit (within 30) also drops the player to the car's
                            // speed minus 16, and police deal 25. The car then dodges 10 (60 with
                            // pickup 6), and the player takes 2 damage.
                            if (((objectline[i] - objectline[0]) < 60) && ((objectline[i] - objectline[0]) > -60)) {
                                testvar = 0;
                                if (objectspos[i] < 20) {
                                    testvar = 1;
                                    if (objectline[0] < 0) {
                                        objectline[i] = objectline[0] + 80;
                                    } else {
                                        objectline[i] = objectline[0] - 80;
                                    }
                                } else {
                                    // to check speed - speed the one with the highest speed
                                    // moves out of the way
                                    if (objectspeed[0] > objectspeed[i]) {
                                        // crash
                                        if (pickuptimers[6] > gametime || pickuptimers[7] > gametime) {
                                        } else {
                                            if ((objectline[i] - objectline[0]) < 30 && (objectline[i] - objectline[0]) > -30) {
                                                if (objectidentity[i] == 47) {
                                                    damagePlayersCar(25, i);
                                                }
                                                objectspeed[0] = objectspeed[i] - 16;
                                            }
                                            if (objectspeed[0] < 0) {
                                                objectspeed[0] = 0;
                                            }
                                            objectpos[0] = objectpos[i] - 600;
                                        }
                                        // dodge
                                        temp = 10;
                                        if (pickuptimers[6] > gametime) {
                                            temp = 60;
                                        }
                                        if ((objectline[i] - objectline[0]) > 0) {
                                            objectline[i] += temp;
                                        } else {
                                            objectline[i] -= temp;
                                        }
                                        if (pickuptimers[6] > gametime || pickuptimers[7] > gametime) {
                                        } else {
                                            damagePlayersCar(2, i);
                                        }
                                    }
                                }
                            }
                        }

                        // Kind 44 slows by 10 per frame while hit and otherwise speeds up by 10 up
                        // to 140. It moves itself and is freed once behind the player. It steers a
                        // quarter of the way toward 100 beyond any barrier 42 or 43 in front, and
                        // it stops for crossing vehicles 45 and 46.
                        if (objectidentity[i] == 44) {
                            //damage. if hit another car, then reduce speed
                            if (objecthit[i] >= 4096) {
                                objectspeed[i] -= 10;
                                if (objectspeed[i] < 0) {
                                    objectspeed[i] = 0;
                                }
                            } else {
                                if (objectspeed[i] < 140) {
                                    objectspeed[i] += 10;
                                }
                            }
                            objectpos[i] += objectspeed[i];
                            if (objectspos[i] < 0) {
                                objectidentity[i] = -1;
                            }
                            // steer round or stop for objects just in front
                            for (int q = 8; q < 24; q++) {
                                if (objectidentity[q] == 42 || objectidentity[q] == 43) {
                                    if ((objectspos[q] - objectspos[i]) < 60 && (objectspos[q] - objectspos[i]) > 0) {
                                        temp = objectline[q] - objectline[i];
                                        if (temp < 100 && temp > -100) {
                                            if (objectline[q] >= 0) {
                                                objectline[i] += (((objectline[q] - 100) - objectline[i]) >> 2);
                                            }

                                            if (objectline[q] < 0) {
                                                objectline[i] += (((objectline[q] + 100) - objectline[i]) >> 2);
                                            }
                                        }
                                    }
                                } else if (objectidentity[q] == 45 || objectidentity[q] == 46) {
                                    if ((objectspos[q] - objectspos[i]) < 60 && (objectspos[q] - objectspos[i]) > 0) {
                                        temp = objectline[q] - objectline[i];
                                        if (temp < 100 && temp > -100) {
                                            objectspeed[i] = 0;
                                        }
                                    }
                                }
                            }
                            break;
                        } else if (objectidentity[i] == 1 || objectidentity[i] == 47) {

                            // Rivals and police avoid the same obstacles. Unless raceadvance is
                            // set, they also steer around a slower car under 60 in front.
                            for (int q = 1; q < 24; q++) {
                                if (objectidentity[q] == 42 || objectidentity[q] == 43) {
                                    if ((objectspos[q] - objectspos[i]) < 60 && (objectspos[q] - objectspos[i]) > 0) {
                                        temp = objectline[q] - objectline[i];
                                        if (temp < 100 && temp > -100) {
                                            if (objectline[q] >= 0) {
                                                objectline[i] += (((objectline[q] - 100) - objectline[i]) >> 2);
                                            }

                                            if (objectline[q] < 0) {
                                                objectline[i] += (((objectline[q] + 100) - objectline[i]) >> 2);
                                            }
                                        }
                                    }
                                } else if (objectidentity[q] == 45 || objectidentity[q] == 46) {
                                    if ((objectspos[q] - objectspos[i]) < 60 && (objectspos[q] - objectspos[i]) > 0) {
                                        temp = objectline[q] - objectline[i];
                                        if (temp < 100 && temp > -100) {
                                            objectspeed[i] = 0;
                                        }
                                    }
                                } else if ((objectidentity[q] == 44 || (objectidentity[q] == 1 && i != q) || (objectidentity[q] == 47 && i != q)) && (objectspos[q] - objectspos[i]) < 60 && (objectspos[q] - objectspos[i]) > 0 && raceadvance == 0) {
                                    temp = objectline[q] - objectline[i];
                                    if (temp < 100 && temp > -100 && objectspeed[i] > objectspeed[q]) {
                                        if (objectline[q] >= 0) {
                                            objectline[i] += (((objectline[q] - 100) - objectline[i]) >> 2);
                                        } else if (objectline[q] < 0) {
                                            objectline[i] += (((objectline[q] + 100) - objectline[i]) >> 2);
                                        }
                                    }
                                }
                            }

                            testPlayerSideHit(i);

                            // The police car has already moved in the chase code.
                            if (objectidentity[i] != 47) {
                                objectpos[i] += objectspeed[i];
                            }
                            // A hit car (objecthit 4096 or more) loses 10 speed per frame while
                            // the counter falls back to 4096, and then the counter is cleared. A
                            // projectile hit of 4224 lasts 128 frames.
                            if (objecthit[i] >= 4096) {
                                objecthit[i]--;
                                objectspeed[i] -= 10;
                                if (objectspeed[i] < 0) {
                                    objectspeed[i] = 0;
                                }
                                if (objecthit[i] == 4096) {
                                    objecthit[i] = 0;
                                }
                            } else {

                                // Target speed rises with slot number: 200 + 10i (230 for slot 3),
                                // or 150 + 10i when over 1000 ahead. On bends it is reduced by a
                                // quarter of the bend strength, but not below 150. Below speed 150
                                // cars gain 50 per frame, otherwise 10, and above target they lose
                                // 5.
                                temp = 200 + i * 10;
                                if (objectspos[i] > 1000) {
                                    temp = 150 + i * 10;
                                }

                                if (bendgrad > 0) {
                                    int bd = bendamount;
                                    if (bd < 0) {
                                        bd = -bd;
                                    }
                                    bd /= 4;
                                    temp -= bd;
                                    if (temp < 150) {
                                        temp = 150;
                                    }

                                }

                                if (startrace == 0) {
                                    if (objectidentity[i] != 47) {
                                        if (objectspeed[i] < temp) {
                                            if (objectspeed[i] < 150) {
                                                objectspeed[i] += 50;
                                            } else {
                                                objectspeed[i] += 10;
                                            }

                                        } else {
                                            objectspeed[i] -= 5;
                                        }
                                    }
                                }
                            }

                            // Rivals stay within 200 of the centre.
                            if (objectline[i] > 200) {
                                objectline[i] = 200;
                            }
                            if (objectline[i] < -200) {
                                objectline[i] = -200;
                            }

                            pobjectline[i] = objectline[i];
                        }

                        break;
                    default:
                        break;
                }
            }
        }

        // Stored here, before the controls run next frame, so testPlayerSideHit sees how far the
        // player moved sideways in that frame.
        pobjectline[0] = objectline[0];

        // do a sort of objects that are going to be drawn
        for (i = 0; i < 24; i++) {
            objectorder[i] = i;
        }
        // Slot numbers are bubble-sorted by distance ahead, farthest first, so drawObjects paints
        // nearer objects over farther ones.
        for (i = 0; i < 24; i++) {
            for (j = 0; j < (24 - 1); j++) {
                if (objectspos[objectorder[j]] <= objectspos[objectorder[j + 1]]) {
                    temp = objectorder[j];
                    objectorder[j] = objectorder[j + 1];
                    objectorder[j + 1] = temp;
                }
            }
        }
    }


	private void testPlayerSideHit(int i) {
		// test if object touching player on side
		if (pickuptimers[7] > gametime) return;

		// A car 20 to 40 ahead and within 60 sideways pushes the player back by as much as the
		// player moved sideways this frame. It kicks steering 8 away from itself (20 for police)
		// and deals 2 damage; a player who moved 12 toward it is pushed back 12.
		if (objectline[i]-objectline[0] < 60 && objectline[i]-objectline[0] > -60 && objectspos[i] >= 20 && objectspos[i] < 40) {
			int temp2 = 8;
			if (objectidentity[i] == 47) temp2 = 20;
			int temp = pobjectline[0]-objectline[0];
			if (temp < 0) temp = -temp;
			if (objectline[i]-objectline[0] >= 0) {
				objectline[0] -= temp;
				steerdir = -temp2;
				damagePlayersCar(2, i);
			} else {
				objectline[0] += temp;
				steerdir = temp2;
				damagePlayersCar(2, i);
			}
		}
	}


	private void damagePlayersCar(int damage, int i) {
		// Sparks are placed a quarter of the sideways gap from the player car.
		int temp = objectline[0]-objectline[i]>>2;

		// A stopped player takes no damage.
		if (objectspeed[0] == 0) return;
		// slow damage for easy levels harder for hard levels
		damage += stagenumber-1;
		// Stage 3 adds 2, so a side scrape of 2 costs 4. Damage is added only while below 100 and
		// can pass it; for example, 98 + 4 gives 102.
		if (objectdamage[0] < 100) objectdamage[0] += damage;
		// sparks
		initBits(88-temp,138+hill[80],4);

		// The first time damage reaches 100, the car bursts into sparks and smoke and stops, and
		// the game ends 5 s later. highscores.rmsLang(1) is called with stagenumber briefly set to
		// 1, and the stage is then restored.
		if (objectdamage[0] >= 100 && gameover == 0) {
			initBits(88-temp,138+hill[80],16);
			initSmoke(88,138+hill[80],8);
			objectspeed[0] = 0;
			gameover = gametime+5000;
			int temp2 = stagenumber;
			stagenumber = 1;
			this.highscores.rmsLang(1);
			stagenumber = temp2;
		}
	}


	private void drawRoad2(Graphics g) {
		int i, j, k, col1, err1, err2, err3, err4;
		int gline, err3i, err4i, err2i, err1i, temp, hilladjust, ls, rd, fencecol;
		int col1t[] = new int[210];
		int col2t[] = new int[210];
		int fencex[] = new int[2];
		int fencey[] = new int[2];

		// hilladjust here is a local 0, not the field.
		hilladjust = err1 = 0;

		col1 = coltab2[0];

		// Initialize
		ls = 0;
		thill = hill[0+hilladjust];
		temp = (320-topofhill)/10;
		i=0;
		j=0;
		rd=0;

		fencecol = 0;

		int turn;
		int draw = 0;

		// fill line tabs
		for (ls=0;ls<16;ls++) {
            // Only rows where a stripe boundary falls get a colour, and col1 carries the last one
            // down the screen. The road therefore alternates between coltab2[0] (0x0000ff, which
            // equals 255) and coltab2[1] between boundaries.
            col1t[linetab[cspeed[ls]>>4]] = coltab2[ls&1];
            col2t[linetab[cspeed[ls]>>4]] = coltab[ls&1];
		}

		temp = 0;

		err1i = err2i = err3i = err4i = 0;

		// Rows are drawn from the horizon (row 0 at y 100 plus hill) downward, stopping at row 110
		// or when y would reach 290.
		for (i=0;i<110 && (100+i+thill) < 290;i++) {
			// draw road

			if ((100+i+hill[i+hilladjust]) == topofhill) {
                temp = 0;
                // At the crest, the area below it is filled once with brown bands that lighten
                // every 10 pixels, so ground shows wherever the road behind the hill is hidden.
                if (draw == 0) {
                    // shaded bands below the top of the hill
                    for (j=(topofhill);j<(320);j+=10) {
                        g.setColor(0x82685c+temp);
                        g.fillRect(0, j, 240, 10);
                        temp += 0x080808;
                    }
                }
                draw++;
			}

			if (col1t[i] != 0) col1 = col1t[i];

			thilltab[i] = thill;
			turn = err1 = err2 = err3 = err4 = 0;

			// When the hill offset changes between rows, the x change per pixel of vertical change
			// is prepared in 8.8 for four edges, so the repeat loop below can fill the gap rows.
			if ((thill-hill[i+hilladjust]) != 0) {
                err1i = (xtab[0][i]+ltab[i]-(xtab[0][i+1]+ltab[i+1]))<<8;
                err1i /= (thill-hill[i+hilladjust]);

                err2i = (xtab[3][i]+ltab[i]-(xtab[3][i+1]+ltab[i+1]))<<8;
                err2i /= (thill-hill[i+hilladjust]);

                err3i = (xtab[1][i]+ltab[i]-(xtab[1][i+1]+ltab[i+1]))<<8;
                err3i /= (thill-hill[i+hilladjust]);

                err4i = (xtab[2][i]+ltab[i]-(xtab[2][i+1]+ltab[i+1]))<<8;
                err4i /= (thill-hill[i+hilladjust]);

			}

			// Rows above the crest are hidden behind it and skipped.
			if (i > 0 && i >= topofhillstart) {
                while (turn == 0) {
                    gline = groundtype;
                    rd = 0;

                    // Footprints of objects in slots 8 to 23 replace the plain verge between their
                    // row limits. Type 3 draws tunnel[2] on both sides, with red posts joined by
                    // rails at each stripe change. Types 1 and 2 draw tunnel[0] or tunnel[1] at
                    // the road edges. Types 5, 6 and 7 draw yellow gate bars on their end rows:
                    // full width for 5, from xtab[3] rightward for 7, and from xtab[0] leftward
                    // otherwise. Types 6 and 7 also get grass on one side.
                    for (k=8;k<24;k++) {
                        if (rdchange[k*3] > 0 && i <= rdchange[(k*3)+1] && i >= rdchange[(k*3)+2]) {
                            if (rdchange[k*3] == 3) {
                                if (xtab[2][i]+ltab[i]+roadxpos+(err4>>8) < 240) g.drawImage(tunnel[rdchange[k*3]-1], xtab[2][i]+ltab[i]+roadxpos+(err4>>8), (100+i+thill), 0);
                                if (xtab[1][i]+ltab[i]+roadxpos+(err3>>8) >= 0) g.drawImage(tunnel[rdchange[k*3]-1], xtab[1][i]+ltab[i]+roadxpos+(err3>>8)-240, (100+i+thill), 0);
                                if (col1 != fencecol) {
                                    // draw fence posts
                                    g.setColor(0xff0000);
                                    if (fencex[0] > 0) { // connecting fence
                                        g.drawLine(fencex[0],fencey[0],xtab[2][i]+ltab[i] + roadxpos+(err4>>8),(100+i+thill)-(i/2)-4);
                                        g.drawLine(fencex[1],fencey[0],xtab[1][i]+ltab[i] + roadxpos+(err3>>8),(100+i+thill)-(i/2)-4);
                                    }
                                    g.fillRect(xtab[2][i]+ltab[i] + roadxpos+(err4>>8),(100+i+thill)-(i/2)-4,(i/8)+1,(i/2)+4);
                                    g.fillRect(xtab[1][i]+ltab[i] + roadxpos+(err3>>8),(100+i+thill)-(i/2)-4,(i/8)+1,(i/2)+4);
                                    fencecol = col1;
                                    fencex[0] = (xtab[2][i]+ltab[i] + roadxpos+(err4>>8));
                                    fencex[1] = (xtab[1][i]+ltab[i] + roadxpos+(err3>>8));
                                    fencey[0] = ((100+i+thill)-(i/2)-4);
                                }
                            } else if (rdchange[k*3] < 3) {
                                g.drawImage(tunnel[rdchange[k*3]-1], xtab[3][i]+ltab[i]+roadxpos+(err2>>8), (100+i+thill), 0);
                                g.drawImage(tunnel[rdchange[k*3]-1], xtab[0][i]+ltab[i]+roadxpos+(err1>>8)-240, (100+i+thill), 0);
                            } else { // gates
                                if (i == rdchange[(k*3)+1] || i == rdchange[(k*3)+2]) {
                                    g.setColor(0xffff00);
                                    for (int l=0;l<(i>>5)+1;l++) {
                                        if (rdchange[k*3] == 5) { // both gates
                                            g.drawLine(0,100+i+thill+l,240,100+i+thill+l);
                                            g.drawLine(0,100+i+thill+l+(i/8),240,100+i+thill+l+(i/8));
                                        } else if (rdchange[k*3] == 7) { // left
                                            g.drawLine((xtab[3][i]+ltab[i]+roadxpos+(err2>>8)),100+i+thill+l,240,100+i+thill+l);
                                        } else { // right
                                            g.drawLine((xtab[0][i]+ltab[i]+roadxpos+(err1>>8)),100+i+thill+l,0,100+i+thill+l);
                                        }
                                    }
                                }
                                g.drawLine(xtab[3][i]+ltab[i]+roadxpos+(err2>>8),100+i+thill,xtab[3][i]+ltab[i]+roadxpos+(err2>>8)+(i/8),100+i+thill);
                                g.drawLine(xtab[0][i]+ltab[i]+roadxpos+(err1>>8)-(i/8),100+i+thill,xtab[0][i]+ltab[i]+roadxpos+(err1>>8),100+i+thill);
                            }
                            // draw ground around change
                            if (rdchange[k*3] == 6 || rdchange[k*3] == 7) { // left or right grass
                                if (col1 == 255) {
                                    if (rdchange[k*3] == 6) { // right grass
                                        if (xtab[3][i]+ltab[i]+roadxpos+(err2>>8) < 240) g.drawImage(grass[gline], xtab[3][i]+ltab[i]+roadxpos+(err2>>8), (100+i+thill), 0);
                                    } else {
                                        if (xtab[0][i]+ltab[i]+roadxpos+(err1>>8) >= 0) g.drawImage(grass2[gline], xtab[0][i]+ltab[i]+roadxpos+(err1>>8)-240, (100+i+thill), 0);
                                    }
                                } else {
                                    if (rdchange[k*3] == 6) { // right grass
                                        if (xtab[3][i]+ltab[i]+roadxpos+(err2>>8) < 240) g.drawImage(grass3[gline], xtab[3][i]+ltab[i]+roadxpos+(err2>>8), (100+i+thill), 0);
                                    } else {
                                        if (xtab[0][i]+ltab[i]+roadxpos+(err1>>8) >= 0) g.drawImage(grass4[gline], xtab[0][i]+ltab[i]+roadxpos+(err1>>8)-240, (100+i+thill), 0);
                                    }
                                }
                            }
                            rd = 1;
                        }
                    }

                    if (rd == 0) {
                        if (col1 == 255) {
                            if (xtab[3][i]+ltab[i]+roadxpos+(err2>>8) < 240) {
                                g.drawImage(grass[gline], xtab[3][i]+ltab[i]+roadxpos+(err2>>8), (100+i+thill), 0);
                                if (gline == 1) {
                                    g.setColor(239, 231, 208);
                                    g.fillRect(xtab[3][i]+ltab[i]+roadxpos+(err2>>8)+10, (100+i+thill), (i>>2)+4, 1);
                                }
                            }
                            if (xtab[0][i]+ltab[i]+roadxpos+(err1>>8) >= 0) {
                                g.drawImage(grass2[gline], xtab[0][i]+ltab[i]+roadxpos+(err1>>8)-240, (100+i+thill), 0);
                                if (gline == 1)	{
                                    g.setColor(239, 231, 208);
                                    g.fillRect(xtab[0][i]+ltab[i]+roadxpos+(err1>>8)-10-((i>>2)+4), (100+i+thill), (i>>2)+4, 1);
                                }
                            }
                        } else {
                            if (xtab[0][i]+ltab[i]+roadxpos+(err1>>8) >= 0) {
                                g.drawImage(grass4[gline], xtab[0][i]+ltab[i]+roadxpos+(err1>>8)-240, (100+i+thill), 0);
                                if (gline == 1)	{
                                    g.setColor(252, 248, 238);
                                    g.fillRect(xtab[0][i]+ltab[i]+roadxpos+(err1>>8)-10-((i>>2)+4), (100+i+thill), (i>>2)+4, 1);
                                }
                            }
                            if (xtab[3][i]+ltab[i]+roadxpos+(err2>>8) < 240) {
                                g.drawImage(grass3[gline], xtab[3][i]+ltab[i]+roadxpos+(err2>>8), (100+i+thill), 0);
                                if (gline == 1)	{
                                    g.setColor(252, 248, 238);
                                    g.fillRect(xtab[3][i]+ltab[i]+roadxpos+(err2>>8)+10, (100+i+thill), (i>>2)+4, 1);								
                                }
                            }
                        }
                    }

                    // Bresenham's to keep track of top and bottom lines
                    if ((thill-hill[i+hilladjust]) == 0) {
                        // The row repeats one pixel up or down until thill reaches this row's hill
                        // value, shifting the edges by the stored steps each time.
                        turn = 1;
                    } else {
                        if (thill < hill[i+hilladjust]) {thill++;} else if (thill > hill[i+hilladjust]) {thill--;}
                        err1 += err1i;
                        err2 += err2i;
                        err3 += err3i;
                        err4 += err4i;
                    }
                }
			}

			thill = hill[i+hilladjust];

			// Centre dashes on boundary rows 2 to 79 are yellow lines from row i to row i + i/4,
			// wider lower down.
			if (col1t[i] != 0 && i > 1 && i < 80) {
                temp = i>>2;
                g.setColor(0xffff00);
                for (k=0;k<(i>>3)+1;k++) { // length
                    g.drawLine(xtab[4][i]+ltab[i]+roadxpos+(err1>>8)+k-(k>>1),(100+i+thill),xtab[4][i+temp]+ltab[i+temp]+roadxpos+(err1>>8)+k-(k>>1),100+i+temp+hill[i+hilladjust+temp]);
                    g.drawLine(xtab[6][i]+ltab[i]+roadxpos+(err2>>8)+k-(k>>1),(100+i+thill),xtab[6][i+temp]+ltab[i+temp]+roadxpos+(err2>>8)+k-(k>>1),100+i+temp+hill[i+hilladjust+temp]);
                }
			}
		}

		// The bend open and close counters advance by speed/16, at least 1 while moving.
		temp = objectspeed[0]>>4;

		if (objectspeed[0] > 0 && temp == 0) temp = 1;

		if (bendamount != 0) {
			if (bendopen < 460) bendopen += temp; else bendopen = 470;
		} else {
			if (bendclose < 460) bendclose += temp; else { bendopen = 0; bendclose = 0; }
		}

		// introduce curve
		if (bendtype == 1 && bendgrad < 90) {
            // bendgrad follows the perspective row at the bend's travelled distance until it
            // reaches 90, and jumps to 110 once past entry 440. With bendtype 0, the strength
            // eases back to 0 by speed/16 per frame.
            bendgrad = linetab[bendgradp>>4];
            if ((bendgradp>>4) >= 440) bendgrad = 110;
		} else if (bendtype == 0) {
            if (bendamount > 0) {
                bendamount -= (objectspeed[0]>>4);
                if (bendamount < 0) bendamount = 0;
            } else if (bendamount < 0) {
                bendamount += (objectspeed[0]>>4);
                if (bendamount > 0) bendamount = 0;
            }
		}
		tunnelfootprint = 0;
	}



	private void initObject(int id, int pos, int side) {
		int i,j;

		// Takes the first free slot from 8 to 23, so the object is dropped when all are in use.
		// Kind 44 isn't placed within 1000 of another 44. Background 16 caps the side at 230, and
		// kinds 29 to 35 get a random side from -130 to 125.
		for (i=8;i<24;i++) {
			if ( objectidentity[i] == -1) {
				// don't place an id 44 object within 1000 of another one
				if (id == 44) {
                    for (j=8;j<24;j++) {
                        if (objectidentity[j] == 44) {
                            if ((objectpos[j] - pos) < 1000 && (objectpos[j] - pos) > -1000) return;
                        }
                    }
				}
				objectidentity[i] = id;
				objectpos[i] = pos;
				if (backgroundnumber == 16 && side > 230) side = 230;
				objectline[i] = side;
				if (id >= 29 && id <= 35) objectline[i] = -130+(rand.nextInt()& 0xFF);

				objecthit[i] = 0;
				objecthitcount[i] = 0;
				objectspeed[i] = objectheight[i] = 0;
				objectpast[i] = objectgateup[i] = 0;
				return;
			}
		}
	}


	private void initSmoke(int x, int y, int num) {
		// need to setup location and default object settings
		for (int i=0;i<8;i++) {
			if (smokeon[i] == 0) {
				smokeon[i] = 1;
				smokex[i] = x;
				smokey[i] = y;
				// Each puff gets a random direction index 0 to 255 into the degree tables; fewer
				// than num puffs start when slots run out.
				smokedir[i] = (rand.nextInt() & 0xFF);
				num--;
				if (num == 0) return;
			}
		}
	}


	private void updateSmoke(Graphics g) {
		int i;

		for (i=0;i<8;i++) {
			if (smokeon[i] > 0) {
				// add x/y
				g.setClip(smokex[i],smokey[i],20,19);
				// Smoke and dust images are strips of 20-pixel frames, and the clip shows frame
				// smokeon - 1. Smoke is used for a wreck and dust otherwise.
				if (objectdamage[0] >= 100) g.drawImage(smoke,smokex[i]-(20*(smokeon[i]-1)),smokey[i], 0);
				else g.drawImage(dust,smokex[i]-(20*(smokeon[i]-1)),smokey[i], 0);
				smokex[i] += cos_table[smokedir[i]]>>6;
				// At speed 100 or more, puffs just sink 1 pixel per frame instead of following
				// their direction.
				if (objectspeed[0] < 100) smokey[i] += sin_table[smokedir[i]]>>6; else smokey[i]++;
				// 6 images
				smokeon[i]++;
				if (smokeon[i] >= 7) smokeon[i] = 0;
			}
		}

		g.setClip(0,0,240,320);
	}


	private void initBits(int x, int y, int num) {
		for (int i=0;i<16;i++) {
			if (bitson[i] == 0) {
				bitson[i] = 1;
				bitsx[i] = x;
				bitsy[i] = y;
				// Each spark starts moving up 8 pixels per frame, with a random sideways and
				// vertical drift.
				bitsya[i] = -8;
				bitsdir[i] = (rand.nextInt() & 0xFF);
				num--;
				if (num == 0) return;
			}
		}
	}


	private void updateBits(Graphics g) {
		int[] bitcolors = {0xffff00,0xffffff,0xffa000,0};
		int[] bitxr = {4,2};
		int[] bityr = {2,4};

		for (int i=0;i<16;i++) {
			if (bitson[i] > 0)
			{
				// add x/y
				g.setColor(bitcolors[i&3]);
				g.fillRect(bitsx[i], bitsy[i], bitxr[bitson[i]&1], bityr[bitson[i]&1]);
				bitsx[i] += cos_table[bitsdir[i]]>>6;
				bitsy[i] += sin_table[bitsdir[i]]>>6;
				// Vertical speed grows by 1 per frame so sparks arc downward. The size alternates
				// between 4x2 and 2x4, and each spark lives 14 frames.
				bitsy[i] += bitsya[i];
				bitsya[i]++;
				bitson[i]++;
				if (bitson[i] >= 15) bitson[i] = 0;
			}
		}
	}



  private void drawObjects(Graphics bitmap,int linepos,int thill)
  {
    int temp;
    int j,k,i;


    for (i=0;i<24;i++)
    {
      // Objects are taken in objectorder, farthest first. Apart from the player, an object is
      // drawn only when 20 to 299 units ahead, on row j = linetab[469 - distance] with that row's
      // hill offset.
      int loop=objectorder[i];

      if (objectidentity[loop]!=-1)
      {
        temp=objectspos[loop];
        j=-1;

        if (loop!=0)
        {
          if (loop<8)
          {
            if ((temp>=20) && (temp<300))
              j=linetab[469-temp];
          }
          else
          {
            if ((temp>=20) && (temp<300))
              j=linetab[469-temp];
          }

          if (j==-1)
              continue;

          thill=thilltab[j];
        }


        switch(objectidentity[loop])
        {

          /* Player car
             ----------*/
          case 0:
          {
                   int[]glow={0xf0f0,0xd0d0,0xb0b0,0x9090,0x7070,0x9090,0xb0b0,0xd0d0};
                   int badjust=0;

                   // The glow follows the car pose: a steer of -16 or less shifts it 10, -8 or
                   // less 5, and the same the other way.
                   if (steerdir<=-16)
                     badjust=10;
                   else if (steerdir<=-8)
                     badjust=5;
                   if (steerdir>=16)
                     badjust=-10;
                   else if (steerdir>=8)
                     badjust=-5;

                   updateBits(bitmap);

                   // A wrecked car shows the crash image with rising smoke and nothing else.
                   if (objectdamage[0]>=100)
                   {
                     bitmap.drawImage(crash,playercarxpos-2,138+hill[80]+bumpy,0);
                     initSmoke(60+(rand.nextInt()&0x1f),130+hill[80]+(rand.nextInt()&0x1f),1);
                     break;
                   }

                   // Pickups 6 or 7 draw a flashing glow under the car.
                   if ((pickuptimers[6]>gametime) || (pickuptimers[7]>gametime))
                   {
                     bitmap.setColor(glow[timer&0x7]);
                     bitmap.fillRect(playercarxpos-badjust+2,139+hill[80]+bumpy+6,41,6);
                     bitmap.fillRect(playercarxpos-badjust+2-1,139+hill[80]+bumpy+6+1,44,6);
                   }
                   int brakex=0;
                   // car1 is a strip of five poses. The clip and offset pick hard left (0), left
                   // (-53), centre (-101), right (-148) or hard right (-196) from steerdir, and
                   // the brake lights shift to match.
                   if (steerdir<=-16)
                   {
                     bitmap.setClip(playercarxpos-3,139+hill[80],53,38);
                     bitmap.drawImage(car1,playercarxpos-3,139+hill[80]+bumpy,0);
                     brakex=-6;
                   }
                   else
                   if (steerdir<=-8)
                   {
                     bitmap.setClip(playercarxpos-1,138+hill[80],48,38);
                     bitmap.drawImage(car1,playercarxpos-1-53,138+hill[80]+bumpy,0);
                     brakex=-3;
                   }
                   else
                   if (steerdir>=16)
                   {
                     bitmap.setClip(playercarxpos-9,139+hill[80],53,38);
                     bitmap.drawImage(car1,playercarxpos-9-196,139+hill[80]+bumpy,0);
                     brakex=6;
                   }
                   else
                   if (steerdir>=8)
                   {
                     bitmap.setClip(playercarxpos-6,138+hill[80],48,38);
                     bitmap.drawImage(car1,playercarxpos-6-148,138+hill[80]+bumpy,0);
                     brakex=2;
                   }
                   else
                   {
                     bitmap.setClip(playercarxpos-2,138+hill[80],47,38);
                     bitmap.drawImage(car1,playercarxpos-2-101,138+hill[80]+bumpy-0,0);
                   }

                   // Brake lights show during the start and while braking. Otherwise, above speed
                   // 8, dust is thrown on pulling away at low speed, while cornering, or near the
                   // edge (objectx beyond ±210).
                   if ((startrace>0) || (keypressed&8)==8)
                   {
                     // brake lights
                     bitmap.setColor(0xff8080);
                     bitmap.fillArc(playercarxpos+2-brakex,138+hill[80]+bumpy+22-(brakex>>2),4,4,0,360);
                     bitmap.fillArc(playercarxpos+38-brakex,138+hill[80]+bumpy+22+(brakex>>2),4,4,0,360);
                   }
                   else
                   if (((objectspeed[0]<100) && ((keypressed&4)==4))
                        || ((bendgrad>0) && (steerdir!=0)) || (objectx[0]>210) || (objectx[0]<-210))
                   {
                     if (objectspeed[0]>8)
                       initSmoke(60+(rand.nextInt()&0x1f),138+hill[80]+22,1);
                   }

                   bitmap.setClip(0,0,240,320);

                   if (pickuptimers[6]>gametime)
                   {
                     bitmap.setColor(0xffffff);
                     bitmap.fillRect(playercarxpos-2+badjust,139+hill[80]+bumpy+28-2,49,6);
                     bitmap.setColor(glow[timer&0x7]);
                     bitmap.fillRect(playercarxpos+badjust,139+hill[80]+bumpy+28,45,6);
                   }
                   break;
          }

          /* Opponent cars
             -------------*/
          case 1:
          case 44:
          case 47:
          {
                   // Rivals use bcar[slot & 3], kind 44 uses image 4 and police use image 7.
                   int w=48;
                   int h=36;
                   int frame=loop&3;

                   if (objectidentity[loop]==44)
                     frame=4;
                   if (objectidentity[loop]==47)
                     frame=7;

                   int wd=w>>1;
                   int wd2=wd;
                   int hd=h>>1;
                   int mx=20-(xtab[3][j]-xtab[0][j]+10)/10;
                   int my=20-(xtab[3][j]-xtab[0][j]+10)/10;
                   int mx2=mx>>1;
                   int mxtopright=mx;
                   int mxtopleft=mx;
                   int height=0;

                   if (mx<0)
                     mx=0;
                   if (mx2<0)
                     mx2=0;
                   if (my<0)
                     my=0;
                   if (mxtopright<0)
                     mxtopright=0;
                   if (mxtopleft<0)
                     mxtopleft=0;

                   height=objectheight[loop]*j>>4;

                   // The road width at row j picks a size index of 0 to 24 into Table.carxy. Rows
                   // where the width is under 41 give a negative index and aren't drawn.
                   temp=(xtab[3][j]-xtab[0][j]-50)/10;
                   if (temp>24)
                     temp=24;
                   else
                   if (temp<0)
                     break;

                   for (k=0;k<4;k++)
                   {
                     tcx[k]=Table.carxy[temp][k];
                     tcy[k]=Table.carxy[temp][k+4];
                   }

                   // The car image is drawn as four quadrants, each clipped around (x, y) and
                   // pulled inward by the size entries, which shrinks it without scaling. Tail
                   // lights and plate are added to the lower halves.
                   int y=100+j+thill-(hd-my)-height;
                   int x=objectx[loop];

                   // A hit car flashes a yellow and red circle behind it.
                   if (objecthit[loop]>=4096)
                   {
                     bitmap.setColor(0xffff00-(timer&1)*0xff00);
                     bitmap.fillArc(x-(j>>1),y-(j>>1),j,j,0,360);
                   }

                   if (objectheight[loop]>0)
                   {
                     // shadow under a jumping car
                     bitmap.setColor(0);
                     bitmap.fillArc(x-(j>>1),y+height,j,j>>2,0,360);
                   }

                   bitmap.setClip(x,y,wd,hd);
                   bitmap.drawImage(bcar[frame],x-wd2-tcx[3],y-hd-tcy[3],0);
                   bitmap.setColor(0x800000);
                   bitmap.fillRect(x+14-(tcx[3]>>1)-(tcx[3]>>2),y+4-(tcy[3]>>1),(j>>3)+1,
                                   (j>>4)+((110-j)>>5)+1);
                   bitmap.setColor(0xc00000);
                   bitmap.fillRect(x+14-(tcx[3]>>1)-(tcx[3]>>2),y+4-(tcy[3]>>1),(j>>4)+1,
                                   (j>>5)+((110-j)>>5)+1);
                   bitmap.setColor(0xa0a0a0);
                   bitmap.fillRect(x,y+14-tcy[3],(j>>3)+1,(j>>4)+1);

                   bitmap.setClip(x-wd,y,wd,hd);
                   bitmap.drawImage(bcar[frame],x-wd2+tcx[2],y-hd-tcy[2],0);
                   bitmap.setColor(0x800000);
                   bitmap.fillRect(x-wd2+tcx[2]+2,y+4-(tcy[3]>>1),(j>>3)+1,
                                   (j>>4)+((110-j)>>5)+1);
                   bitmap.setColor(0xc00000);
                   bitmap.fillRect(x-wd2+tcx[2]+2,y+4-(tcy[3]>>1),(j>>4)+1,
                                   (j>>5)+((110-j)>>5)+1);
                   bitmap.setColor(0xa0a0a0);
                   bitmap.fillRect(x-((j>>3)+1),y+14-tcy[3],(j>>3)+1,(j>>4)+1);

                   bitmap.setClip(x,y-hd,wd,hd);
                   bitmap.drawImage(bcar[frame],x-wd2-tcx[1],y-hd+tcy[1],0);

                   bitmap.setClip(x-wd,y-hd,wd,hd);
                   bitmap.drawImage(bcar[frame],x-wd2+tcx[0],y-hd+tcy[0],0);

                   bitmap.setClip(0,0,240,320);

                   if (objectidentity[loop]==47)
                   {
                     // flashing police lights
                     int temp2=(j>>3)+4;

                     if (((timer&0xf)==2) || ((timer&0xf)==4))
                     {
                       if ((timer&0xf)==4)
                         bitmap.setColor(0xffff);
                       else
                         bitmap.setColor(0xff);

                       bitmap.fillArc(x-(temp2>>1)-(temp>>1),y-hd+tcy[0]+1-(temp2>>1),temp2,temp2,0,360);
                     }

                     if (((timer&0xf)!=10) && ((timer&0xf)!=12))
                       break;

                     if ((timer&0xf)==10)
                       bitmap.setColor(0xff0000);
                     else
                       bitmap.setColor(0xff8080);

                     bitmap.fillArc(x-(temp2>>1)+(temp>>1),y-hd+tcy[0]+1-(temp2>>1),temp2,temp2,0,360);
                   }
                   break;
          }

          case 2:
          {
                   // Signpost at the object's side, projected on row j. Its base is cut at the
                   // hill crest so it doesn't show through, and it widens with row depth.
                   int ln=175+(j*objectline[loop]/100)+(objectline[loop]>>4);
                   int bottom=100+j+hill[j+hilladjust];

                   if ((bottom>topofhill) && (j<topofhillstart))
                     bottom=topofhill;

                   for (k=0;k<j/10+1;k++)
                   {
                     bitmap.setColor(0xf0c080-(k*0x101010));
                     bitmap.drawLine(ln+ltab[j]+roadxpos+k,bottom,ln+ltab[j]+roadxpos+k,100-j-16+hill[j+hilladjust]);
                     bitmap.setColor(0x000000);


                     bitmap.drawLine(ln+ltab[j]+roadxpos+k+j/2,100-j-16+k+hill[j+hilladjust],
                                ln+ltab[j]+roadxpos+k-j/2,100-j-16+k+hill[j+hilladjust]);

                   }

                   break;
          }
          case 3:
          {
                   // Flag on a pole; the flag points toward the road centre depending on which
                   // side the object is on.
                   int ln=175+(j*objectline[loop]/100)+(objectline[loop]>>4);

                   int bottom=100+j+hill[j+hilladjust];

                   if ((bottom>topofhill) && (j<topofhillstart))
                     bottom=topofhill;


                   bitmap.setColor(0x000000);

                   bitmap.drawLine(ln+ltab[j]+roadxpos-1,bottom,ln+ltab[j]+roadxpos-1,100-j-16+hill[j+hilladjust]);
                   bitmap.drawLine(ln+ltab[j]+roadxpos-1,bottom,ln+ltab[j]+roadxpos-1+(j>>1),bottom);

                   for (k=0;k<j/20+1;k++)
                   {
                     bitmap.setColor(0xffff00-(k*0x101000));

                     if (objectline[loop]>0)
                       bitmap.drawLine(ln+ltab[j]+roadxpos+k-j/2,100-j-16+k+hill[j+hilladjust],ln+ltab[j]+roadxpos+k,100-j-16+k+hill[j+hilladjust]);
                     else
                       bitmap.drawLine(ln+ltab[j]+roadxpos+k,100-j-16+k+hill[j+hilladjust],ln+ltab[j]+roadxpos+k+j/2,100-j-16+k+hill[j+hilladjust]);

                     bitmap.setColor(0xf0f0f0-(k*0x202020));
                     bitmap.drawLine(ln+ltab[j]+roadxpos+k,bottom,ln+ltab[j]+roadxpos+k,100-j-16+hill[j+hilladjust]);

                   }

                   break;
          }

          /*Draw Race Gate
            ---------------------------*/
          case 4:
          case 24:
          case 41:
          case 50:
          case 51:
          case 55:
          case 56:
          case 57:
          case 58:
          {
          // The gate text is the value of the next gate; entry 9 is blank for the tenth gate.
          String[]gatetext={"100","200","300","400","500","600","700","800","900"," "};
          int ln,ln2;

              // Colour gates 55 to 58 are 160 wide around their side offset; the other kinds here
              // span ±300 across the road.
              if ((objectidentity[loop]>=55) && (objectidentity[loop]<=58))
              {
                temp=80;
                ln=175+(j*(objectline[loop]-temp)/100)+((objectline[loop]-temp)>>4);
                ln2=175+(j*(objectline[loop]+temp)/100)+((objectline[loop]+temp)>>4);

              }
              else
              {
                temp=300;
                ln=175+(j*(-temp)/100)+((-temp)>>4);
                ln2=175+(j*temp)/100+(temp>>4);
              }

               // Kind 51 is only a white line across the road.
               if (objectidentity[loop]==51)
               {
                 bitmap.setColor(0xffffff);
                 bitmap.fillRect(ln+roadxpos+ltab[j],100+j+thill,ln2-ln+2+(j>>4),j>>3);
                 break;
               }


              if (objectidentity[loop]!=38)
              {
               if ((objectidentity[loop]>=55) && (objectidentity[loop]<=58))
               {
                 bitmap.setColor(0x804000);
                 bitmap.fillRect(ln+roadxpos+ltab[j]+(j>>4),100+j+thill-j-10,2+(j>>4),j+10);
                 bitmap.fillRect(ln2+roadxpos+ltab[j]-(j>>4),100+j+thill-j-10,2+(j>>4),j+10);
               }
               else
               {
                 bitmap.setColor(0x000000);

                 if ((objectidentity[loop]!=24) && (objectidentity[loop]!=41) && (objectidentity[loop]!=50))
                   bitmap.setColor(0x804000);
                 else
                   bitmap.setColor(0x808080);


                 bitmap.fillRect(ln+roadxpos+ltab[j]+(j>>4),100+j+thill-(j<<1)-10,2+(j>>3),(j<<1)+10);
                 bitmap.fillRect(ln2+roadxpos+ltab[j]-(j>>4),100+j+thill-(j<<1)-10,2+(j>>3),(j<<1)+10);
               }
              }

              // Apart from the start gantry 24, finish 41 and stage end 50, these get a black
              // board and a coloured band. The band uses the gate colour, or a colour cycling with
              // the frame counter on the tenth gate, and the colour gates add their value as text.
              if ((objectidentity[loop]!=24) && (objectidentity[loop]!=41) && (objectidentity[loop]!=50))
              {
                 bitmap.setColor(0x000000);

                 if ((objectidentity[loop]>=55) && (objectidentity[loop]<=58))
                   bitmap.fillRect(ln+roadxpos+ltab[j],100+j+thill-j-10-(j>>1),ln2-ln+2+(j>>4),(j>>1)+(j>>4)+4);
                 else
                   bitmap.fillRect(ln+roadxpos+ltab[j],100+j+thill-(j<<1)-10-(j>>1),ln2-ln+2+(j>>4),(j>>1)+(j>>4)+4);

                 if (objectidentity[loop]!=38)
                   bitmap.fillRect(ln+roadxpos+ltab[j],100+j+thill,ln2-ln+2+(j>>4),j>>3);

                 if ((objectidentity[loop]>=55) && (objectidentity[loop]<=58))
                 {
                   if (gatenumber==9)
                     bitmap.setColor(timer*0x102030);
                   else
                     bitmap.setColor(gatecols[gatenumber]);

                   bitmap.fillRect(ln+roadxpos+ltab[j],100+j+thill-j-10-(j>>1),ln2-ln+2+(j>>4),(j>>1)+4);
                 }
                 else
                   bitmap.fillRect(ln+roadxpos+ltab[j],100+j+thill-(j<<1)-10-(j>>1),ln2-ln+2+(j>>4),j+4);

                 if ((objectidentity[loop]>=55) && (objectidentity[loop]<=58))
                 {
                   drawBannerText(bitmap,gatetext[gatenumber],ln+roadxpos+ltab[j],
                                  100+j+thill-j-(j>>1)-10,
                                  ln2-ln+2+(j>>4),(j>>1)+4,0xffff00,0,0);
                   break;
                 }

                 if (objectidentity[loop]==37)
                 {
                   // Draw level number
                   drawBannerText(bitmap,"关卡 "+(backgroundnumber+2),
                                  ln+roadxpos+ltab[j],
                                  100+j+thill-(j<<1)-10-(j>>1),
                                  ln2-ln+2+(j>>4),j+4,0xffff00,0,0);
                 }
                 break;
              }

              // Banner objects 24, 41 and 50 get a framed black board with block text. The start
              // banner scrolls with startx and blinks once the race starts.
              bitmap.setClip(0,-56,240,320);
              bitmap.setColor(0);

              bitmap.fillRect(ln+roadxpos+ltab[j]-8-5,
                              100+j+thill-(j<<1)-10-(j>>1)-(j>>1)-4,ln2-ln+2+(j>>4)+16+5,j+8);

              bitmap.setColor(0xffffff);
              bitmap.drawRect(ln+roadxpos+ltab[j]-8-5,
                              100+j+thill-(j<<1)-10-(j>>1)-(j>>1)-4,ln2-ln+2+(j>>4)+16+5,j+8);

              if (objectidentity[loop]==41)
                drawBannerText2(1,bitmap,"顺利通关",ln+roadxpos+ltab[j],
                                100+j+thill-(j<<1)-8-(j>>1)-(j>>1)-4,
                                ln2-ln+2+(j>>4),j+4,0xffff00,0,0);
              else
              if (objectidentity[loop]==50)
                drawBannerText2(2,bitmap,"完成关卡",ln+roadxpos+ltab[j],
                      100+j+thill-(j<<1)-8-(j>>1)-(j>>1)-4,
                      ln2-ln+2+(j>>4)+16,j+4,0xffff00,0,0);
              else
              if ((startrace>0) || ((startrace==0) && ((timer&3)<2)))
              {
                if (startengines>0)
                  drawBannerText2(3,bitmap,"启动引擎",ln+roadxpos+ltab[j]-6,100+j+thill-(j<<1)-8-(j>>1)-(j>>1)-4,
                                  ln2-ln+2+(j>>4)+12,j+4,0xffff00,1,startx);
                else
                  drawBannerText2(4,bitmap,"准备出发",ln+roadxpos+ltab[j]-6,100+j+thill-(j<<1)-8-(j>>1)-(j>>1)-4,
                                  ln2-ln+2+(j>>4)+12,j+4,0xffff00,1,startx);
              }


              if (objectidentity[loop]!=24)
              {
                bitmap.setColor(0xffffff);
                bitmap.fillRect(ln+roadxpos+ltab[j],100+j+thill,ln2-ln+2+(j>>4),j>>3);
              }
              break;
          }

          case 9:
          case 15:
          case 16:
          {
            // Footprint objects 9, 15 and 16 cover rows from their own row down to the row 80
            // units nearer the player, as types 7, 5 and 6.
            temp=objectspos[loop]-80;
            if (temp<10)
              temp=10;
            int bl=linetab[469-temp];
            if (objectidentity[loop]==15)
              tunnelfootprint=5;
            else
            if (objectidentity[loop]==16)
              tunnelfootprint=6;
            else
              tunnelfootprint=7;

            estart=bl;
            eend=j;
            rdchange[loop*3]=tunnelfootprint;
            rdchange[loop*3+1]=estart;
            rdchange[loop*3+2]=eend;

            break;
          }

          case 13:
          case 14:
          case 26:

            // Kinds 13, 14 and 26 write footprint 3: 13 covers rows 0 to its own row, 26 covers
            // rows 0 to 300, and 14 covers its own row to 450.
            if (objectidentity[loop]==13)
            {
              tunnelfootprint=3;
              estart=j;
              eend=0;
            }
            else
            if (objectidentity[loop]==26)
            {
              tunnelfootprint=3;
              estart=300;
              eend=0;
            }
            else
            {
              tunnelfootprint=3;
              eend=j;
              estart=450;
            }

            rdchange[loop*3]=tunnelfootprint;
            rdchange[loop*3+1]=estart;
            rdchange[loop*3+2]=eend;


            break;

          case 17:
          case 18:
          case 39:
          case 40:
          case 52:
          case 53:
          {
            // Poles stand on the left edge, or the right edge for 18, 40 and 53, with a black box
            // on top. Kinds 17, 18, 52 and 53 add three lights: red over dark green for 17 and 18,
            // dark red over bright green for 52 and 53, with amber in the middle.
            int x=0;
            int height=j>>2;
            int bottom=100+j+hill[j+hilladjust];

            if ((bottom>topofhill) && (j<topofhillstart))
              bottom=topofhill;

            if ((objectidentity[loop]!=18) && (objectidentity[loop]!=40)
                  && (objectidentity[loop]!=53))
              x=xtab[0][j]+ltab[j]+roadxpos;
            else
              x=xtab[3][j]+ltab[j]+roadxpos;

            for (k=0;k<j/10+1;k++)
            {
              bitmap.setColor(0xf0f0f0-(k*0x202020));
              bitmap.drawLine(x+k,bottom,x+k,100-height-8+hill[j+hilladjust]);
            }

            bitmap.setColor(0);
            bitmap.fillRect(x-(j>>4),100-height-8+hill[j+hilladjust]-(j>>1),j>>2,j>>1);

            /*Draw Traffic Lights
              -------------------*/

            int[]grn={0xff0000,0x008000,0x800000,0x00ff00};

            int cols=0;

            if ((objectidentity[loop]==52) || (objectidentity[loop]==53))
              cols=2;

            if ((objectidentity[loop]==17) || (objectidentity[loop]==18)
                || (objectidentity[loop]==52) || (objectidentity[loop]==53))
            {
              bitmap.setColor(grn[cols]);
              bitmap.fillArc(x,100-height-8+hill[j+hilladjust]-(j>>1),j>>3,j>>3,0,360);
              bitmap.setColor(0xc08000);
              bitmap.fillArc(x,100-height-8+hill[j+hilladjust]-(j>>1)+(j>>3)+(j>>4),j>>3,j>>3,0,360);
              bitmap.setColor(grn[cols+1]);
              bitmap.fillArc(x,100-height-8+hill[j+hilladjust]-(j>>1)+(j>>2)+(j>>4)+(j>>4),j>>3,j>>3,0,360);
            }

            break;
          }

          /* Roadside buildings
             ------------------*/
          case 19:
          case 20:
          case 54:
          {
            // Roadside buildings: a side face from the object's row to a nearer row, then a front
            // face and, depending on the slot number, window lines and window columns. Colours and
            // lengths vary with the slot number and background.
            int[]bcols={0xffffff,0xadc8d9,0xe3e2da,0xe3e2da,0xadc8d9,0xe3e2da,0xadc8d9,0xe3e2da};
            int[]bcols3={0xe0e0e0,0xe0e0c0,0xe0e0e0,0xe0e0e0,0xe0a000,0xe0e0e0,0xe0e0e0,0xe0e0e0};
            int[]blengths={50,30,40,20};
            int[]blengths2={30,10,20,35};
            int[]blengths3={20,10,20,15};

            int ws=1;
            if (objectline[loop]>0)
              ws=2;


            int j2=j;

            if (j2<1)
              j2=1;


            int blen=blengths[loop&3];

            if (objectidentity[loop]==20)
              blen=50;

            if (objectidentity[loop]==54)
              blen=blengths2[loop&3];

            if (backgroundnumber==13)
              blen=blengths3[loop&3];

            // bl is the nearer row where the building's front edge lands, blen units closer than
            // the object.
            temp=objectspos[loop]-blen;

            if (temp<10)
              temp=10;

            int bl=linetab[469-temp];

            if (bl<1)
              bl=1;

            int ln3=175+(j*objectline[loop]/100)+(objectline[loop]>>4);
            int ln4=175+(bl*objectline[loop]/100)+(objectline[loop]>>4);

            int xps=ln3+ltab[j2]+roadxpos;

            if (backgroundnumber==12)
              temp=(loop&0x7)+2;
            else
              temp=(loop&0x3)+2;

            int ht=(j2*temp)+16;
            int ht2=(bl*temp)+16;

            if (objectidentity[loop]==54)
            {
              ht=j2+8+(j2>>1);
              ht2=bl+8+(bl>>1);
            }

            int w=bl+10;
            int gr=ht/8;
            int gr2=ht2/8;

            int temp2=100+j2+hill[j2+hilladjust];
            int temp3=100+bl+hill[bl+hilladjust];
            polyx[0]=xps;
            polyx[1]=xps;
            polyx[2]=ln4+ltab[bl]+roadxpos;
            polyx[3]=polyx[2];
            polyy[0]=temp2;
            polyy[1]=temp2-ht;
            polyy[3]=100+bl+hill[bl+hilladjust];
            polyy[2]=polyy[3]-ht2;

            if (objectidentity[loop]==54)
            {
              if (backgroundnumber==13)
                Polygon(bitmap,0x804020+((loop&0x3)*0x101010),4);
              else
                Polygon(bitmap,0xc0c0c0+((loop&0x3)*0x101010),4);
            }
            else
              Polygon(bitmap,bcols[loop&0x7],4);

            if (backgroundnumber==13)
              bitmap.setColor(0xa08040);
            else
              bitmap.setColor(bcols3[loop&0x07]);

            w=(bl+10)<<1;
            w=w>>(loop&0x1);

            if (objectline[loop]>0)
            {
              bitmap.fillRect(polyx[2],temp3-ht2,w,ht2);
              bitmap.setColor(60,60,60);
              bitmap.fillRect(polyx[2],temp3-(ht2>>2),w,ht2>>2);

              if (polyx[2]<xps)
                break;
            }
            else
            {
              bitmap.fillRect(polyx[2]-w,temp3-ht2,w,ht2);
              bitmap.setColor((bcols[loop&0x3]&0xfcfcfc)>>1);
              bitmap.fillRect(polyx[2]-w,temp3-(ht2>>2),w,ht2>>2);

              if (polyx[2]>xps)
                break;

              w=-w;
            }

            if (objectidentity[loop]==54)
              break;

            if ((loop&0x03)>=2)
            {
              bitmap.setColor((bcols[loop&0x3]&0xfefefe)>>1);


              for (k=temp3;k>(temp3-ht2);k-=gr2)
              {

                bitmap.drawLine(polyx[2]+w+0,k,polyx[2]+0,k);
                bitmap.drawLine(polyx[2]+0,k,xps+0,temp2);

                temp2-=gr;
              }
            }

            // Slots with (loop & 3) below 3 get window columns every quarter of the building
            // length.
            if ((loop&0x03)<3)
            for (bl=0;bl<blen;bl+=(blen>>2))
            {
              temp=objectspos[loop]-bl;

              if (temp<10)
                temp=10;

              int bpos=linetab[469-temp];

              if (bpos<1)
                bpos=1;

              ln4=175+(bpos*objectline[loop]/100)+(objectline[loop]>>4);
              xps=ln4+ltab[bpos]+roadxpos;
              ht2=bpos>>3;
              if (ht2<2)
                ht2=2;

              ht=(bpos*((loop&0x3)+2))+16;


              int yps=100+bpos+hill[bpos+hilladjust];

              bitmap.setColor(0);

              if (ws==2)
                bitmap.fillRect(xps,yps-ht,ht2>>1,ht);
              else
                bitmap.fillRect(xps-(ht2>>1),yps-ht,ht2>>1,ht);

              if (objectidentity[loop]==20)
              {
                bitmap.setColor(0xffff00*(((timer+loop)&0x3)>>1));
                bitmap.fillRect(xps-ht2,yps-(ht>>1),ht2,ht>>1);
              }
              else
              {
                bitmap.setColor(0xffffff);
                bitmap.fillRect(xps-ht2,yps-(ht>>1),ht2,ht>>1);
              }
              bitmap.setColor(0);
              bitmap.fillRect(xps-ht2,yps-(ht>>1),ht2>>1,ht>>1);
            }

            break;
          }

          case 25:
          {
                   // Kind 25 trees alternate between the two tree images by slot and stand on a
                   // trunk. Four clipped quadrant draws shrink the image in step with the road
                   // width at row j.
                   int treenum=loop&0x01;
                   int w,h,dx,dy,dx2;

                   if (objectidentity[loop]==25)
                   {
                     w=68;
                     h=68;
                     dx=(28-(xtab[3][j]-xtab[0][j]+0)/7);
                     dy=(24-(xtab[3][j]-xtab[0][j]+0)/8);
                     dx2=dx;
                   }
                   else
                   {
                     treenum=0;
                     w=82;
                     h=105;
                     dx=(40-(xtab[3][j]-xtab[0][j]+0)/8);
                     dy=(44-(xtab[3][j]-xtab[0][j]+0)/8);
                     dx2=(40-(xtab[3][j]-xtab[0][j]+0)/8);
                   }

                   int wd=w>>1;
                   int hd=h>>1;

                   if (dx<0)
                     dx=0;
                   if (dx2<0)
                     dx2=0;
                   if (dy<0)
                     dy=0;


                   int ln=175+(j*objectline[loop]/100)+(objectline[loop]>>5);
                   int y;

                   if (objectidentity[loop]==25)
                     y=100+j+thill-(hd-dy)-j;
                   else
                     y=100+j+thill-(hd-dy);

                   int x=ln+ltab[j]+roadxpos;

                   temp=100+j+thill-y;
                   if (((x-wd)<=240) && ((x+wd)>=0))
                   {
                     if (objectidentity[loop]==25)
                     {
                       bitmap.setColor(0x804000);
                       bitmap.fillRect(x,y,2+(j>>4),temp>>1);
                       bitmap.setColor(0x603000);
                       bitmap.fillRect(x,y+(temp>>1),2+(j>>3),temp>>1);
                     }

                     bitmap.setClip(x,y,wd,hd);

                     bitmap.drawImage(tree[treenum], x - wd - dx2, y - hd - dy, 0);

                     bitmap.setClip(x-wd,y,wd,hd);

                     bitmap.drawImage(tree[treenum], x - wd + dx2, y - hd - dy, 0);

                     bitmap.setClip(x,y-hd,wd,hd);

                     bitmap.drawImage(tree[treenum], x - wd - dx, y - hd + dy, 0);

                     bitmap.setClip(x-wd,y-hd,wd,hd);

                     bitmap.drawImage(tree[treenum],x-wd+dx,y-hd+dy,0);

                     bitmap.setClip(0,0,240,320);
                   }

                   break;
          }

          /* Cactus
             ------*/
          case 36:
          {
                   int[]cactuscol={0x6000,0x3000,0x8000,0x3000,0xa000,0x3000,0xc000,0x3000,0xe000,0x3000,
                                   0xe000,0x3000,0xc000,0x3000,0xa000,0x3000,0x8000,0x3000,0x6000,0x3000,0x4000};
                   int ln=175+(j*objectline[loop]/100)+(objectline[loop]>>4);
                   int temp2=100+j+hill[j+hilladjust];

                   if ((temp2>topofhill) && (j<topofhillstart))
                     temp2=topofhill;

                   // The cactus grows wider with row depth, j/6 + 2 lines, each drawing the trunk
                   // and both arms.
                   for (k=0;k<j/6+2;k++)
                   {
                     bitmap.setColor(cactuscol[k]);
                     bitmap.drawLine(ln+ltab[j]+roadxpos+k,temp2,ln+ltab[j]+roadxpos+k,
                                     100-j-16+hill[j+hilladjust]);
                     bitmap.drawLine(ln+ltab[j]+roadxpos+k-(j>>1),temp2-(j>>1)-(j/6+2),
                                     ln+ltab[j]+roadxpos+k-(j>>1),temp2-j-(j/6+2));
                     bitmap.drawLine(ln+ltab[j]+roadxpos-(j>>1),temp2-(j>>1)-k,
                                     ln+ltab[j]+roadxpos+(j>>1),temp2-(j>>1)-k);
                     bitmap.drawLine(ln+ltab[j]+roadxpos+k+(j>>1)-(j/6+2),temp2-(j>>1)-(j/6+2),
                                     ln+ltab[j]+roadxpos+k+(j>>1)-(j/6+2),temp2-j-(j>>2)-(j/6+2));
                   }
                   break;
          }

          /* Road barrier
             ------------*/
          case 42:
          {
                   // A 70-wide barrier centred 10 left of its side offset. Once hit it flies up
                   // and apart while moving with the player, and it is freed once hitcount or the
                   // hit value passes 100. The hit test runs each frame the barrier is drawn.
                   int bwidth=70;
                   int ln=175+(j*(objectline[loop]-(bwidth>>1)-10)/100)
                          +((objectline[loop]-(bwidth>>1)-10)>>5);
                   int ln2=175+(j*(objectline[loop]+(bwidth>>1)-10)/100)
                          +((objectline[loop]+(bwidth>>1)-10)>>5);

                   if (objecthit[loop]>0)
                   {
                     if ((objectspeed[0]>50) || (objecthit[loop]>10))
                       objecthit[loop]+=10;

                     objectpos[loop]+=objectspeed[0];
                     objecthitcount[loop]+=5;

                     if ((objecthitcount[loop]>100) || (objecthit[loop]>100))
                     {
                       objectidentity[loop]=-1;
                       break;
                     }
                   }

                   bitmap.setColor(0xff0000);
                   bitmap.fillRect(ln+roadxpos+ltab[j]+objecthit[loop]*((loop&3)-2),
                                   100+j+thill-(j>>1)-5-objecthit[loop],2+(ln2-ln),(j>>3)+5);
                   bitmap.setColor(0xffffff);
                   bitmap.fillRect(ln+roadxpos+ltab[j]-objecthit[loop],100+j+thill-(j>>1)-5,
                                   (2+(ln2-ln))>>2,(j>>3)+5);
                   bitmap.fillRect(ln+roadxpos+ltab[j]+((ln2-ln)>>1)-(objecthit[loop]>>1),
                                   100+j+thill-(j>>1)-5,(2+(ln2-ln))>>2,(j>>3)+5);
                   bitmap.fillRect(ln+roadxpos+ltab[j]+(ln2-ln)+objecthit[loop],
                                   100+j+thill-(j>>1)-5,(2+(ln2-ln))>>2,(j>>3)+5);
                   bitmap.setColor(0xffccaa);
                   bitmap.fillRect(ln+roadxpos+ltab[j]-(objecthit[loop]>>2),
                                   100+j+thill-(j>>1)-5-(objecthit[loop]>>2),((2+(ln2-ln))>>4)+1,
                                   (j>>1)+5);
                   bitmap.fillRect(ln+roadxpos+ltab[j]+(ln2-ln)+((2+(ln2-ln))>>2),
                                   100+j+thill-(j>>1)-5-(objecthit[loop]>>1),((2+(ln2-ln))>>4)+1,
                                   (j>>1)+5);
                   bitmap.setColor(0);
                   bitmap.fillRect(ln+roadxpos+ltab[j],100+j+thill,2+(ln2-ln)+((ln2-ln)>>2),1);
                   testCollision(bitmap,loop,ln+roadxpos+ltab[j],78,5);
                   break;
          }

          /* Traffic cone
             ------------*/
          case 43:
          {
                   int[]hdir={0,-1,1,2};

                   // Cones behave like barriers, but their flight speeds up only above speed 150
                   // and grows by 20 per frame.
                   if (objecthit[loop]>0)
                   {
                     if ((objectspeed[0]>150) || (objecthit[loop]>10))
                       objecthit[loop]+=20;

                     objectpos[loop]+=objectspeed[0];
                     objecthitcount[loop]+=5;

                     if ((objecthitcount[loop]>100) || (objecthit[loop]>100))
                     {
                       objectidentity[loop]=-1;
                       break;
                     }
                   }

                   int ln=175+(j*objectline[loop]/100)+(objectline[loop]>>5);
                   int y=100+j+thill-objecthit[loop];
                   int x=ln+ltab[j]+roadxpos+objecthit[loop]*hdir[loop&3];

                   bitmap.setColor(0xff0000);
                   int coneht=j/2+4;
                   int w;

                   for (w=0;w<coneht;w++)
                   {
                     if (w==coneht/3)
                       bitmap.setColor(0xe0e0e0);
                     else
                     if (w==coneht-coneht/3)
                       bitmap.setColor(0xe00000);

                     bitmap.drawLine(x-w/5,y+w-coneht,x+w/5,y+w-coneht);
                   }

                   bitmap.setColor(0xffffff);
                   bitmap.drawLine(x-w/5,y+w-coneht,x+w/5,y+w-coneht);
                   bitmap.setColor(0);
                   bitmap.drawLine(x-w/5,y+w-coneht,x,y-coneht);
                   testCollision(bitmap,loop,x,16,4);
                   break;
          }

          /* Parked vehicles
             ---------------*/
          case 45:
          case 46:
          case 48:
          {
                   // Parked vehicles use bcar[5] (45), bcar[6] (46, with windows shifted) or
                   // bcar[8] (48, which also runs its own hit test). objectx records their screen
                   // x.
                   int bc=5;
                   int xa=0;
                   int w=118;
                   int h=16;

                   if (objectidentity[loop]==46)
                   {
                     bc=6;
                     xa=j>>2;
                   }

                   int mx,my,mx2;

                   if (objectidentity[loop]==48)
                   {
                     bc=8;
                     w=64;
                     h=40;
                     mx=(w>>1)-(xtab[3][j]-xtab[0][j]+0)/10;
                     my=(h>>1)-(xtab[3][j]-xtab[0][j]+0)/18;
                     mx2=(w>>1)-(xtab[3][j]-xtab[0][j]+0)/6;
                     testCollision(bitmap,loop,30,60,10);
                   }
                   else
                   {
                     mx=(w>>1)-(xtab[3][j]-xtab[0][j]+0)/6;
                     my=(h>>1)-(xtab[3][j]-xtab[0][j]+0)/26;
                     mx2=mx;
                   }

                   int wd=w>>1;
                   int hd=h>>1;

                   if (mx<0)
                     mx=0;
                   if (mx2<0)
                     mx2=0;
                   if (my<0)
                     my=0;

                   int ln=175+(j*objectline[loop]/100)+(objectline[loop]>>5);
                   int y=100+j+thill-(hd-my)-(j>>2);
                   int x=ln+ltab[j]+roadxpos;
                   objectx[loop]=x;
                   temp=100+j+thill-y;

                   if (((x-wd)<=240) && ((x+wd)>=0))
                   {
                     if (objectidentity[loop]!=48)
                     {
                       bitmap.setColor(0xc0c0c0);
                       bitmap.fillRect(x-(j>>2)-xa,y+my-hd-(j>>3)-1,j>>1,(j>>2)+1);
                       bitmap.fillRect(x-(j>>2)-2+(j>>1)-xa,y+my-hd-(j>>3),j>>3,(j>>2)+1);
                     }

                     bitmap.setClip(x,y,wd,hd);
                     bitmap.drawImage(bcar[bc],x-wd-mx,y-my-hd,0);

                     bitmap.setClip(x-wd,y,wd,hd);
                     bitmap.drawImage(bcar[bc],x-wd+mx2,y-my-hd,0);

                     bitmap.setClip(x,y-hd,wd,hd);
                     bitmap.drawImage(bcar[bc],x-wd-mx,y+my-hd,0);

                     bitmap.setClip(x-wd,y-hd,wd,hd);
                     bitmap.drawImage(bcar[bc],x-wd+mx,y+my-hd,0);

                     bitmap.setClip(0,0,240,320);

                     if (objectidentity[loop]!=48)
                     {
                       bitmap.setColor(0);
                       bitmap.fillArc(x+(j>>1)-(j>>3),y,j>>2,j>>2,0,360);
                       bitmap.fillArc(x-(j>>1)-(j>>3),y,j>>2,j>>2,0,360);
                       bitmap.setColor(0xa0a0a0);
                       bitmap.fillArc(x+(j>>1)-(j>>4),y+(j>>4),j>>3,j>>3,0,360);
                       bitmap.fillArc(x-(j>>1)-(j>>4),y+(j>>4),j>>3,j>>3,0,360);
                       bitmap.setColor(206,214,255);
                       bitmap.fillRect(x-(j>>2)-xa,y+my-hd-(j>>3)-1,j>>1,(j>>6)+1);
                       bitmap.drawLine(x-(j>>2)-xa,y+my-hd-(j>>3)-1,
                                       x-(j>>2)-(j>>4)-xa,y+my-hd);
                       bitmap.drawLine(x-(j>>2)+(j>>1)-xa,y+my-hd-(j>>3)-1,
                                       x-(j>>2)+(j>>1)+(j>>2)-xa,y+my-hd);
                       bitmap.drawLine(x-(j>>2)+(j>>1)-1-xa,y+my-hd-(j>>3)-1,
                                       x-(j>>2)+(j>>1)+(j>>2)-1-xa,y+my-hd);
                       bitmap.setColor(100,100,100);
                       bitmap.drawLine(x-xa,y+my-hd-(j>>3)-1,x-xa,y+my-hd);
                     }
                   }
                   break;
          }

          case 49:
          {
                   // A red ball with two yellow blobs orbiting 50 degrees per frame. It turns
                   // white when it hits, and the slot is then freed.
                   int ln=175+(j*objectline[loop]/100)+(objectline[loop]>>5);
                   int x=ln+ltab[j]+roadxpos;
                   int y=100+j+thill;
                   int size=(j>>2)+(j>>3);

                   if (objecthit[loop]==0)
                     bitmap.setColor(0xff0000);
                   else
                     bitmap.setColor(0xffffff);

                   bitmap.fillArc(x-(size>>1),y-(size>>1)-size,size,size,0,360);

                   if (objecthit[loop]==0)
                     bitmap.setColor(0xffff00);
                   else
                     bitmap.setColor(0xffffff);

                   temp=objectdir[loop]+180;
                   if (temp>=360)
                     temp-=360;

                   // two blobs orbiting on opposite sides
                   bitmap.fillArc(x-(size>>1)+(cos_table[objectdir[loop]]>>5),
                                  y-(size>>1)-size+(sin_table[objectdir[loop]]>>5),size,size,0,360);
                   bitmap.fillArc(x-(size>>1)+(cos_table[temp]>>5),
                                  y-(size>>1)-size+(sin_table[temp]>>5),size,size,0,360);

                   objectdir[loop]+=50;
                   if (objectdir[loop]>=360)
                     objectdir[loop]-=360;

                   if (objecthit[loop]>0)
                     objectidentity[loop]=-1;
                   break;
          }

          /* Pickups
             -------*/
          case 69:
          case 70:
          case 71:
          case 72:
          case 73:
          case 74:
          case 75:
          case 76:
          {
                   int[]hover={0,-1,-2,-3,-4,-3,-2,-1};
                   // cols2 has one entry for each of the eight pickup kinds; 74 uses index 5 or 4
                   // as timer flickers.
                   int[]cols2={0xc000,0xc0,0xc00000,0,0xc0c0c0,0xc000c0,0xc000c0,0xc0c0};

                   int ln=175+(j*objectline[loop]/100)+(objectline[loop]>>5);
                   temp=objectidentity[loop]-69;

                   if (objectidentity[loop]==74)
                     temp-=(timer&3)>>1;

                   int x=ln+ltab[j]+roadxpos;
                   int y=100+j+thill;
                   int size=(j>>2)+(j>>3)+2;
                   // Pickups bob with an 8-frame hover and rise further above the road on nearer
                   // rows.
                   int hov=hover[timer&7]-(j>>2);
                   int temp2=objectdir[loop]+180;

                   if (temp2>=360)
                     temp2-=360;

                   bitmap.setColor(0xffffff);
                   bitmap.fillArc(x-(size>>1)-(size>>2),y-(size>>1)-size+hov-(size>>2),
                                  size+(size>>1),size+(size>>1),objectdir[loop],90);
                   bitmap.fillArc(x-(size>>1)-(size>>2),y-(size>>1)-size+hov-(size>>2),
                                  size+(size>>1),size+(size>>1),temp2,90);
                   bitmap.setColor(cols2[temp]);
                   bitmap.fillArc(x-(size>>1),y-(size>>1)-size+hov,size,size,0,360);
                   bitmap.setColor(pickupcols[temp]);
                   bitmap.fillArc(x-(size>>1)+(size>>3),y-(size>>1)-size+(size>>3)+hov,
                                  size>>1,size>>1,0,360);
                   bitmap.setColor(0);
                   bitmap.drawArc(x-(size>>1),y-(size>>1)-size+hov,size,size,0,360);
                   bitmap.drawLine(x-(size>>1),y-(size>>1),x-(size>>1)+size,y-(size>>1));
                   bitmap.drawLine(x-(size>>1)+2,y-(size>>1)+1,x-(size>>1)+size-4,y-(size>>1)+1);

                   objectdir[loop]+=20;
                   if (objectdir[loop]>=360)
                     objectdir[loop]-=360;

                   // collected by the player car
                   if ((x>46) && (x<120) && (objectspos[loop]<50))
                   {
                     // Collection happens 20 to 49 units ahead, with x between 46 and 120, and
                     // message temp + 1 shows the name. Kinds 4 and 5 repair 30. Kinds 0, 3, 5 and
                     // 6 run for 15 s. Kind 1 runs for 10 s and ends any police chase. Kind 2 adds
                     // a projectile, and kind 5 also repairs fully.
                     initMessage(temp+1);

                     if ((objectidentity[loop]==73) || (objectidentity[loop]==74))
                     {
                       objectdamage[0]-=30;
                       if (objectdamage[0]<0)
                         objectdamage[0]=0;
                     }

                     objectidentity[loop]=-1;

                     if (temp==0)
                       pickuptimers[temp]=gametime+15000L;

                     if ((temp==6) || (temp==5) || (temp==3))
                       pickuptimers[temp]=gametime+15000L;

                     if (temp==1)
                     {
                       pickuptimers[temp]=gametime+10000L;
                       policechase=gametime;
                     }

                     if (temp==2)
                       brheads++;

                     if (temp==5)
                       objectdamage[0]=0;
                   }
                   break;
          }

          default:
                   break;
        }
      }
    }
  }


    private void testCollision(Graphics g, int i, int x, int w, int damage) {
        // object is near and overlaps the player's car sideways, and has not been hit yet
        if (objectspos[i] < 50 && objectline[i] + (w >> 1) > objectline[0] - 30
                && objectline[i] - (w >> 1) < objectline[0] + 30 && objecthit[i] == 0) {
            // A first hit costs 20 speed above 50 (barriers cost 50 more), causes damage unless
            // pickup 6 runs, and throws a dust puff; speed 200 into a barrier drops to 130.
            // Crossing vehicles also halve the speed and are shoved 50 to the far side of the
            // player.
            objecthit[i] = 1;
            initSmoke(60 + (rand.nextInt() & 31), 138 + hill[80], 1);
            objecthitcount[i] = 0;
            // no damage while pickup 6 is still running
            if (pickuptimers[6] <= gametime) {
                damagePlayersCar(damage, i);
            }
            if (objectspeed[0] > 50) {
                objectspeed[0] -= 20;
            }
            if (objectidentity[i] == 42 && objectspeed[0] > 50) {
                objectspeed[0] -= 50;
            }
            if (objectidentity[i] == 45 || objectidentity[i] == 46) {
                // halve the speed and push the object to the side
                objectspeed[0] = objectspeed[0] - (objectspeed[0] >> 1);
                if (objectline[0] > objectline[i]) {
                    objectline[i] = objectline[0] - 50;
                } else {
                    objectline[i] = objectline[0] + 50;
                }
            }
        }
    }


    public void keyPressed(int k) {
        // Only one key is held pending: a new press is ignored until the previous code is
        // consumed.
        if (this.allkeys != 0) {
            return;
        } else {
            this.allkeys = k;
        }

        int ga = getGameAction(k);
        // On the title page any key just sets allkeys.
        if (page == 1) {
            return;
        }
        if (this.allkeys == 53 || this.allkeys == -6 || this.allkeys == -7) {
            // '5' and the menu keys set no direction here
        } else if (this.allkeys == 50 || ga == 1) { // up
            keypressed |= 1 << 2;
        } else if (this.allkeys == 56 || ga == 6) { // down
            keypressed |= 1 << 3;
        } else if (this.allkeys == 52 || ga == 2) { // left
            keypressed |= 1;
        } else if (this.allkeys == 54 || ga == 5) { // right
            keypressed |= 1 << 1;
        } else if (ga == 8) { // action
            this.fire = 1;
        } else {
            // Keys with no meaning are discarded by resetting allkeys.
            this.allkeys = 0;
        }
    }


    public void keyReleased(int k) {
        // Releases matter only in an unpaused race; elsewhere the end-of-frame reset clears keys.
        // Any release clears every direction bit at once and clears allkeys, so releasing one of
        // two held directions stops both.
        if ( page != 3) {
            return;
        }
        if (testquit > 0) {
            return;
        }

        int ga = getGameAction(k);
        keypressed = 0;
        if (k == 50) {
            keypressed &= 0xf0;
        }
        if (k == 56) {
            keypressed &= 0xf0;
        }
        if (k == 52) {
            keypressed &= 0xf0;
        }
        if (k == 54) {
            keypressed &= 0xf0;
        }
        allkeys = 0;
        switch (ga) {
            case 8: // action
                this.fire = 0;
                break;
            case 1: // up
                keypressed &= 0xf0;
                break;
            case 5: // right
                keypressed &= 0xf0;
                break;
            case 6: // down
                keypressed &= 0xf0;
                break;
            case 2: // left
                keypressed &= 0xf0;
                break;

            default:
                break;
        }
    }


    public void drawTextCentered(Graphics g, String message, int y, int colour) {
        g.setColor(colour);
        // Anchor 1 | 16 is HCENTER | TOP, so the text is centred on x 120.
        g.drawString(message, 240 / 2, y, 1 | 16);
    }


    public void drawTextCenteredFlicker(Graphics g, String message, int y, int colour, int line) {
        int startx = 0;
        int starty = 0;
        int flicktype = 0, t = 0;
        // A non-zero line offsets the effect phase by 20 + line frames and moves the text by line
        // pixels, so labels on the same screen don't flicker in step.
        if (line != 0) {
            t = 5 * 4 + line;
        }
        // The phase (timer + t) & 31, halved, gives 0 to 15. mpx and mpy nudge the text, and mp
        // picks the effect: 0 plain, 1 stretched rows, 2 and 3 even or odd rows only, 4 and 5 rows
        // jittered right or left by rx.
        startx = (240 - fnt.stringWidth(message)) / 2 + mpx[(((timer + t) & 31) >> 1)] + line;
        starty = y + mpy[(((timer + t) & 31) >> 1)];
        g.setColor(colour);
        flicktype = mp[(((timer + t) & 31) >> 1)];
        switch (flicktype) {
            case 0:
                g.drawString(message, startx, starty, 0);
                break;
            case 1:
                for (int i = 0; i < 10; i++) {
                    g.setClip(startx, starty + i * 2 - 6, 240, 1);
                    g.drawString(message, startx, starty + i * 2 - i - 6, 0);
                }
                break;
            case 2:
                for (int i = 0; i < 10; i += 2) {
                    g.setClip(startx, starty + i, 240, 1);
                    g.drawString(message, startx, starty, 0);
                }
                break;
            case 3:
                for (int i = 1; i < 10; i += 2) {
                    g.setClip(startx, starty + i, 240, 1);
                    g.drawString(message, startx, starty, 0);
                }
                break;
            case 4:
                for (int i = 1; i < 10; i++) {
                    g.setClip(startx, starty + i, 240, 1);
                    g.drawString(message, startx + (rx[i] >> 1), starty, 0);
                }
                break;
            case 5:
                for (int i = 1; i < 10; i++) {
                    g.setClip(startx, starty + i, 240, 1);
                    g.drawString(message, startx - (rx[i] >> 1), starty, 0);
                }
                break;
            default:
                break;
        }
        g.setClip(0, 0, 240, 320);
    }


    public void drawText(Graphics g, String message, int x, int y, int colour) {
        g.setColor(colour);
        g.drawString(message, x, y, 0);
    }


    /**
     * Black box with the label on the soft key side, at x 0 or x 200 depending on C.lrButton, at y
     * 302.
     */
    public void drawSelect(Graphics g, String string, int colour) {
        g.setColor(0x000000);
        if (C.lrButton) {
            g.fillRect(0, 240 + 62, 120 / 3, 18);
        } else {
            g.fillRect(200, 240 + 62, 120 / 3, 18);
        }
        g.setColor(colour);
        if (C.lrButton) {
            g.drawString(string, 0 + 5, 240 + 62, 0);
        } else {
            g.drawString(string, 200 + 5, 240 + 62, 0);
        }
    }


    /**
     * Uses the first free slot of four, starting at y 250 plus 16 per slot; when all four are busy
     * the message is dropped.
     */
    public void initMessage(int message) {
        for (int i = 0; i < 4; i++) {
            if (messageon[i] == 0) {
                messageon[i] = message;
                messagey[i] = 240 + 10 + i * 16;
                break;
            }
        }
    }


    /**
     * Messages rise 4 pixels per frame and end once above y 50, about 50 frames. Message 19
     * flashes red and black, while others cycle from blue to white. The text is C.strText[7 + id].
     */
    public void doMessages(Graphics g) {
        int[] col = {0x0000ff, 0x4040ff, 0x8080ff, 0xc0c0ff, 0xffffff, 0xc0c0ff, 0x8080ff, 0x4040ff};
        int[] col2 = {0xff0000, 0};
        for (int i = 0; i < 4; i++) {
            if (messageon[i] > 0) {
                if (messageon[i] == 19) {
                    drawTextCentered(g, C.strText[7 + messageon[i]], messagey[i], col2[timer & 1]);
                } else {
                    drawTextCentered(g, C.strText[7 + messageon[i]], messagey[i], col[timer & 7]);
                }
                messagey[i] -= 4;
                if (messagey[i] < 50) {
                    messageon[i] = 0;
                }
            }
        }
    }


    /**
     * Expands an indexed model into a flat triangle list. vert holds three vertex numbers per
     * triangle and order holds three coordinates per vertex, each scaled by its factor and cast to
     * short. The result has nine shorts per triangle, the layout draw3DObject3 reads.
     */
    private short[] create3DTable(int[] order, int[] vert, int xtimes, int ytimes, int ztimes) {
        int j = 0;
        short[] xyz = new short[vert.length * (3)];
        for (int i = 0; i < vert.length; i += 3) {
            xyz[j] = (short) (order[vert[i] * 3] * xtimes);
            xyz[j + 1] = (short) (order[vert[i] * 3 + 1] * ytimes);
            xyz[j + 2] = (short) (order[vert[i] * 3 + 2] * ztimes);
            xyz[j + 3] = (short) (order[vert[i + 1] * 3] * xtimes);
            xyz[j + 4] = (short) (order[vert[i + 1] * 3 + 1] * ytimes);
            xyz[j + 5] = (short) (order[vert[i + 1] * 3 + 2] * ztimes);
            xyz[j + 6] = (short) (order[vert[i + 2] * 3] * xtimes);
            xyz[j + 7] = (short) (order[vert[i + 2] * 3 + 1] * ytimes);
            xyz[j + 8] = (short) (order[vert[i + 2] * 3 + 2] * ztimes);
            j += 9;
        }
        return xyz;
    }


    public void loadMainSprites() {
        // load the sprites
        String route = "/res/";

        // debug counts finished groups so the error line shows where loading stopped. All images
        // load in one try block, so after a failure the remaining images stay null.
        int debug = 0;
        try {
            // backdrops
            backdrops[0] = Image.createImage(route + "sfback3.png");
            debug++;
            backdrops[1] = Image.createImage(route + "vegas.png");
            debug++;
            backdrops[2] = Image.createImage(route + "desert.png");
            debug++;
            backdrops[3] = Image.createImage(route + "houston.png");
            debug++;
            backdrops[4] = Image.createImage(route + "vegas2.png");
            debug++;
            backdrops[5] = Image.createImage(route + "vegas3.png");
            debug++;
            plate = Image.createImage(route + "plate.png");
            dust = Image.createImage(route + "smkstrip.png");

            smoke = Image.createImage(route + "smkstri2.png");
            debug++;
            grass[0] = Image.createImage(route + "des0.png");
            grass[1] = Image.createImage(route + "hr0.png");
            grass[2] = Image.createImage(route + "grass0.png");
            debug++;
            grass2[0] = Image.createImage(route + "des2.png");
            grass2[1] = Image.createImage(route + "hl0.png");
            grass2[2] = Image.createImage(route + "grass2.png");
            debug++;
            grass3[0] = Image.createImage(route + "des1.png");
            grass3[1] = Image.createImage(route + "gr0.png");
            grass3[2] = Image.createImage(route + "grass1.png");
            debug++;
            grass4[0] = Image.createImage(route + "des3.png");
            grass4[1] = Image.createImage(route + "gl0.png");
            grass4[2] = Image.createImage(route + "grass3.png");
            debug++;

            tunnel[0] = Image.createImage(route + "tun.png");
            tunnel[1] = Image.createImage(route + "tun2.png");
            tunnel[2] = Image.createImage(route + "wat.png");
            tunnel[3] = Image.createImage(route + "wat2.png");
            debug++;
            bcar[0] = Image.createImage(route + "ncar0.png");
            bcar[1] = Image.createImage(route + "ncar1.png");
            bcar[2] = Image.createImage(route + "ncar2.png");
            bcar[3] = Image.createImage(route + "ncar3.png");
            bcar[4] = Image.createImage(route + "ccar1.png");
            bcar[5] = Image.createImage(route + "carside4.png");
            bcar[6] = Image.createImage(route + "carside5.png");
            bcar[7] = Image.createImage(route + "policecar.png");
            bcar[8] = Image.createImage(route + "cow.png");
            debug++;
            dial1 = Image.createImage(route + "dash4.png");
            debug++;
            tree[0] = Image.createImage(route + "tree1.png");
            tree[1] = Image.createImage(route + "tree2.png");
            debug++;
            forward = Image.createImage(route + "forward.png");
            back = Image.createImage(route + "back.png");
            mpolice = Image.createImage(route + "mpolice.png");
            plight = Image.createImage(route + "plight.png");
            crash = Image.createImage(route + "crash.png");
            for (int i = 0; i < 4; i++) {
                icar[i] = Image.createImage(route + "icar" + i + ".png");
            }
            debug++;
            burthead = Image.createImage(route + "head.png");
            trophy = Image.createImage(route + "trophy.png");
            debug++;

        } catch (Exception e) {
            System.out.println(e.toString());
            System.out.println("load image error ! debug = " + debug);
        }
    }
}
