package mellato;

import com.magus.ui.MgsCanvas;

import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MellatoRallyCanvas extends MgsCanvas implements Runnable
{
	Font 	fnt  = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN  , Font.SIZE_SMALL);
	Font 	fnt2 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD  , Font.SIZE_SMALL);
	
	//  speed   accel. handling. braking startspd
	static int gstats[][] = 
	{
		{280,	8,		12,		10,		80},
		{240,	12,		20,		12,		60},
		{260,	16,		14,		5,		120},
		{300,	10,		8,		10,		80},
	};
	
	int 	objectspeed[] = new int[24];
	static int objectpos[]  = new int[24];
	static int objectline[] = new int[24];
	
	int 	scrollcredits   = 0;

	int		ltab[]  = new int[120];
	int		bend[]  = new int[720];
	int		hill[]  = new int[720];
	int     bumpy;

	int 	brheads;
	static int carselected = 0;

	long pickuptimers[];

	int 	startrace;
	static long gametime;
	static long stageover;
	int 	beginstageover;

	int 	keypressed;
	int 	allkeys;
	int 	fire;
	int 	holdALLKEYS;
	int 	holdFIRE;
	
	int 	steerdir;
	//------------------------------------------
	public static int stagenumber = 0;
	//------------------------------------------
	Random rand;

	public static int  page;
	public static int timer = 0;
	
	Image forward;
	Image back;

	private void drawQuitSelect(Graphics g,String str,int ypos) 
	{
		// The 56-pixel translate is undone before drawing the button labels, which use absolute
		// screen coordinates.
		g.translate(0, 56);
		g.setFont(fnt2);
		drawTextCentered(g, str, 70 + ypos, 0xFFFFFF);
		g.setFont(fnt);
		g.translate(0, -56);
		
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
	public void drawBackdrop(Graphics g)
	{
		g.setColor(0xF0F0F0);
		g.fillRect(0, 0, 240, 320);
		
		if( C.lrBack )
			g.drawImage(back,2,320-back.getHeight()-2 ,0);
		else
			g.drawImage(back,240-back.getWidth()-2,320-back.getHeight()-2 ,0);
		
	}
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
		int maxspeed  = gstats[carselected][0];
		int speedreduce;
		int temp;
			// The later pickup 7 check wins over this boost when both are active, giving +80
			// rather than +40.
			if( pickuptimers[0] > gametime || pickuptimers[1] > gametime ) 
		{
			maxspeed  = gstats[carselected][0] + 40;
		}
		
		if( pickuptimers[7] > gametime )
		{
			maxspeed  = gstats[carselected][0] + 80;
		}
		
		if( beginstageover > 0 )
		{
			objectspeed[0] -= 10;
			if( objectspeed[0] <= 0 )
			{
				objectspeed[0] = 0;
				
				// stageover is pushed 5 seconds ahead on every frame the car is stopped, so it
				// only expires once this branch stops running.
				stageover = gametime + 5000;
			}
			return;
		}
		//--------------------------------------------------
		// STEERING
		//--------------------------------------------------
		speedreduce = (objectspeed[0] * gstats[carselected][2]) / 1000;
		if( (keypressed&1) == 1 )										// LEFT		
		{
			objectspeed[0] -= speedreduce;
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

		if( startrace > 0)
		{
			steerdir = 0;							
		}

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
			// Acceleration is a sixteenth of the gap to top speed, capped at 8 plus the car's
			// acceleration stat and never below 1; e.g. gap 200 gives 12, capped to 16 for the
			// third car if it exceeded.
			temp = ((maxspeed - objectspeed[0])>>4);
			if( temp > 8+gstats[carselected][1]) temp = 8+gstats[carselected][1];												// max acceleration
			if(temp==0) temp=1;
			objectspeed[0] += temp;
			if(objectspeed[0] > maxspeed) objectspeed[0] = maxspeed;
		}
		if( objectspeed[0] > maxspeed )
		{
			objectspeed[0] -= gstats[carselected][3];
			if(objectspeed[0] < maxspeed) objectspeed[0] = maxspeed;
		}
		
		// Steering effect shrinks as speed rises but never below 150; at speed 0 the car cannot
		// drift sideways. E.g. speed 280 gives 160, and steerdir 28 moves the line by 160*28/150 =
		// 29.
		temp = (600-objectspeed[0])/2;
		int rbumps[] = {0,1,-1,2};
		if(temp < 150) temp = 150;
		if(objectspeed[0] == 0) temp = 0;
		temp = (temp*steerdir)/150;
		objectline[0] += temp;
		
		int edgeofroad = 220;
		if(objectpos[0] < 255 * 100)
		{
			if(stagenumber == 1)
				edgeofroad = 240;
		}
		
		if(objectline[0] < -(edgeofroad-10) || objectline[0] > (edgeofroad-10))
		{
			if(objectspeed[0] > 40)
			{
				// off the road: slow down, shake and throw up smoke
				objectspeed[0] -= 15;
				// Alternates 0 and 1 with the frame timer to shake the view while off the road.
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
		// Clamping happens after the off-road test, so the car can sit within the 10-unit margin
		// beyond the smoke line and still be slowed.
		if(objectline[0] < -edgeofroad)  objectline[0] = -edgeofroad;
		if(objectline[0] > edgeofroad) objectline[0] = edgeofroad;
		for(int i=0;i<110;i++)
		{
			// Each screen row's lateral offset is the track bend minus the car's line scaled by
			// depth, so nearer rows shift more.
			ltab[i] = bend[i] - ((objectline[0] * i/100)+(objectline[0]>>5));
		}
		//--------------------------------------------------
		// FIRE BRAINS
		//--------------------------------------------------
		if( (fire==1 || allkeys == 53 || allkeys == -7) )
		{
			// Clearing allkeys and setting holdFIRE keeps a held key from firing again on later
			// frames until released.
			allkeys = 0;
			holdFIRE = 1;
			if(brheads>0)
			{
				
				initObject(49, objectpos[0] + 200*3, objectline[0]);
				brheads--;
			}
		}
		if(allkeys == 0) holdFIRE = 0;
		
	}
	
	private void initNewScreen(int npage)
	{
		allkeys = 0;												// prevent instant keypress
		holdALLKEYS = 1;
		page = npage;
		scrollcredits = 0;
	}
	public static void drawBannerText2(int type, Graphics g,String text,int x,int y,int w,int h,int col,int scroll,int xtab)
	{
		// Positions and step sizes are fixed point with 8 fractional bits, so a value of 256
		// equals one pixel.
		int xpos = (x+1)<<8; //initial x position
		int sypos = (y+1)<<8, ypos = (y+1)<<8; //initial y position
		int pos = 16;  //position of bit in the letter
		int len = 6;  // length of the line of text
		int let = 0;// position within the letter table of current letter
		int left = x-3;
		int right = x+w;
		g.setClip(0, -56, 240, 320);
		// The text argument is never read here; the glyph run comes from ttype and tnum. Width is
		// divided as if six 9-pixel glyphs were drawn.
		w = (w - (len * 9))<<8;
		h = (h - 9)<<8;
		int hsize = (w/len)/8;
		int vsize = h/8;
		// With scroll set, xtab shifts the whole banner left or right by multiples of (cell step
		// minus 80) per unit.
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
		
			// Letters are 8-bit rows read from bit 128 down to bit 1, so each glyph is 8 columns
			// wide; bit 128 is the leftmost column.
			let = (k*8)+(ttype*8);
			for(pos=128;pos>=1;pos>>=1)
			{
				ypos = sypos;
				// Columns outside the screen or outside the x-3..x+w window are skipped, but xpos
				// still advances below so later columns stay aligned.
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
		int xpos = (x+1)<<8; //initial x position
		int sypos = (y+1)<<8, ypos = (y+1)<<8; //initial y position
		int pos = 16;  //position of bit in the letter
		int len = text.length();  // length of the line of text
		int let = 0;// position within the letter table of current letter
		int left = x-3;
		int right = x+w;
		// While scrolling, cell size is computed for nine characters whatever the text length, so
		// scrolling banners keep one letter size.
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
			// Characters above 200 all map to the glyph at offset 20; digits map to entries 27..36
			// of the 5-row letter table, so '0' starts at (27+0)*5 = 135.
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
};
