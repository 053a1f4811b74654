package mellato;

import com.magus.ui.MgsCanvas;

import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MellatoRallyCanvas extends MgsCanvas implements Runnable {
    // Sprite (or movable object) identities, index 0 is the player car
    static int[] objectidentity = new int [24];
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

    int[][] xtab = new int[8][120]; 
    int[] ltab = new int[120];
    int[] hill = new int[720]; 
    // scrolling x position
    int roadxpos; 
    int groundtype; 
    int[] linetab;

    int topofhill;
    int topofhillstart;

    long[] pickuptimers;
    static long gametime;
    static long gameover;

    int[] cspeed;
    int thill;
    int[] thilltab;
    int bendgrad;
    int bendgradp;
    int bendopen;
    int bendclose;
    int steerdir;
    int tunnelfootprint;

    int[] smokeon;
    int[] smokex;
    int[] smokey;
    int[] smokedir;

    int[] bitson;
    int[] bitsx;
    int[] bitsy;
    int[] bitsya;
    int[] bitsdir;

    short sin_table[];
    short cos_table[];

	Image smoke, dust;
	Image[] grass;
	Image[] grass2;
	Image[] grass3;
	Image[] grass4;
	Image[] tunnel;

	int rdchange[]; // three entries per change: type, last line, first line
	int coltab[], coltab2[];

	Random rand;

	private void testPlayerSideHit(int i) {
		// test if object touching player on side
		if (pickuptimers[7] > gametime) return;

		// Contact needs the lines within 60 either way and objectspos in [20, 40); an object
		// exactly 60 away does not count.
		if (objectline[i]-objectline[0] < 60 && objectline[i]-objectline[0] > -60 && objectspos[i] >= 20 && objectspos[i] < 40) {
			int temp2 = 8;
			// Object 47 kicks the steering harder, 20 instead of 8.
			if (objectidentity[i] == 47) temp2 = 20;
			// The player is pushed back by the size of its own last line change, so a faster
			// swerve gives a bigger bounce; a player that did not move gets steered but not
			// displaced.
			int temp = pobjectline[0]-objectline[0];
			if (temp < 0) temp = -temp;
			// An object at or beyond the player's line pushes it to lower lines and steers
			// negative; otherwise the push and steer are positive.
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
		// Quarter of the lateral offset from the player to object i, shifting the sparks toward
		// the hit; e.g. a gap of 40 moves them 10 pixels left.
		int temp = objectline[0]-objectline[i]>>2;

		// A stopped car takes no damage and throws no sparks, so a wreck cannot be damaged again.
		if (objectspeed[0] == 0) return;
		// slow damage for easy levels harder for hard levels
		damage += stagenumber-1;
		// Damage is only added while below 100, but one hit can carry it past 100; the check below
		// uses >= for that reason.
		if (objectdamage[0] < 100) objectdamage[0] += damage;
		// sparks
		initBits(88-temp,138+hill[80],4);

		// gameover == 0 makes the wreck sequence run once; gameover is then set 5000 after the
		// current gametime.
		if (objectdamage[0] >= 100 && gameover == 0) {
			initBits(88-temp,138+hill[80],16);
			initSmoke(88,138+hill[80],8);
			objectspeed[0] = 0;
			gameover = gametime+5000;
			// stagenumber is forced to 1 around the rmsLang call and restored afterwards, so the
			// call sees stage 1 whatever the current stage is.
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
            // Marks the scanline each stripe starts on, alternating the two colours by ls&1;
            // unmarked entries stay 0 and mean keep the current colour.
            col1t[linetab[cspeed[ls]>>4]] = coltab2[ls&1];
            col2t[linetab[cspeed[ls]>>4]] = coltab[ls&1];
		}

		temp = 0;

		err1i = err2i = err3i = err4i = 0;

		// Stops after 110 lines or once the row would reach y 290, whichever comes first.
		for (i=0;i<110 && (100+i+thill) < 290;i++) {
			// draw road

			if ((100+i+hill[i+hilladjust]) == topofhill) {
                temp = 0;
                if (draw == 0) {
                    temp = 0;
                    // shaded bands below the top of the hill
                    for (j=(topofhill);j<(320);j+=10) {
                        g.setColor(8546396+temp);
                        g.fillRect(0, j, 240, 10);
                        temp += 526344;
                    }
                }
                draw++;
			}

			if (col1t[i] != 0) col1 = col1t[i];

			thilltab[i] = thill;
			turn = err1 = err2 = err3 = err4 = 0;

			// When the hill height differs between this row and the next, the x step to the next
			// row is spread over the height gap in 8.8 fixed point; e.g. an x change of 6 over a
			// gap of 3 gives 512 per pixel row, 2 pixels.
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

			// The loop redraws the same road row once per pixel of hill gap, so steep slopes leave
			// no holes; it ends when thill reaches this row's hill height.
			if (i > 0 && i >= topofhillstart) {
                while (turn == 0) {
                    gline = groundtype;
                    rd = 0;

                    for (k=8;k<24;k++) {
                        // Slots 8 to 23 of rdchange each hold type, last line, first line; a
                        // change applies to rows between first and last inclusive, and type 0 or
                        // less is unused.
                        if (rdchange[k*3] > 0 && i <= rdchange[(k*3)+1] && i >= rdchange[(k*3)+2]) {
                            if (rdchange[k*3] == 3) {
                                // The right and left pieces are only drawn when their edge lands
                                // inside the 240 wide screen; the left image is shifted by 240 so
                                // its right edge meets the road.
                                if (xtab[2][i]+ltab[i]+roadxpos+(err4>>8) < 240) g.drawImage(tunnel[rdchange[k*3]-1], xtab[2][i]+ltab[i]+roadxpos+(err4>>8), (100+i+thill), 0);
                                if (xtab[1][i]+ltab[i]+roadxpos+(err3>>8) >= 0) g.drawImage(tunnel[rdchange[k*3]-1], xtab[1][i]+ltab[i]+roadxpos+(err3>>8)-240, (100+i+thill), 0);
                                // A post is drawn only when the stripe colour changes, so posts
                                // follow the road stripes; each new post is joined to the previous
                                // one.
                                if (col1 != fencecol) {
                                    // draw fence posts
                                    g.setColor(16711680);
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
                                // Gate bars are drawn only on the first and last rows of the
                                // change, thicker further down the screen.
                                if (i == rdchange[(k*3)+1] || i == rdchange[(k*3)+2]) {
                                    g.setColor(16776960);
                                    for (int l=0;l<(i>>5)+1;l++) {
                                        if (rdchange[k*3] == 5) { // both gates
                                            g.drawLine(0,100+i+thill+l,240,100+i+thill+l);
                                            g.drawLine(0,100+i+thill+l+(i/8),240,100+i+thill+l+(i/8));
                                        } else if (rdchange[k*3] == 7) { // left
                                            g.drawLine((xtab[3][i]+ltab[i]+roadxpos+(err2>>8)),100+i+thill+l,240,100+i+thill+l);
                                        } else { // right
                                            g.drawLine((xtab[0][i]+ltab[i]+roadxpos+(err2>>8)),100+i+thill+l,0,100+i+thill+l);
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
                            // Any matching change replaces the plain grass drawn below.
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

			// Lane markers are drawn only on stripe start rows between 2 and 79; each runs a
			// quarter of i rows ahead, and i+temp stays within the 120 entry tables.
			if (col1t[i] != 0 && i > 1 && i < 80) {
                temp = i>>2;
                g.setColor(16776960);
                for (k=0;k<(i>>3)+1;k++) { // length
                    g.drawLine(xtab[4][i]+ltab[i]+roadxpos+(err1>>8)+k-(k>>1),(100+i+thill),xtab[4][i+temp]+ltab[i+temp]+roadxpos+(err1>>8)+k-(k>>1),100+i+temp+hill[i+hilladjust+temp]);
                    g.drawLine(xtab[6][i]+ltab[i]+roadxpos+(err2>>8)+k-(k>>1),(100+i+thill),xtab[6][i+temp]+ltab[i+temp]+roadxpos+(err2>>8)+k-(k>>1),100+i+temp+hill[i+hilladjust+temp]);
                }
			}
		}

		temp = objectspeed[0]>>4;

		// Any moving car advances the bend by at least 1 even below speed 16.
		if (objectspeed[0] > 0 && temp == 0) temp = 1;

		if (bendamount != 0) {
			// Once past 460 the value is pinned at 470, ending the opening.
			if (bendopen < 460) bendopen += temp; else bendopen = 470;
		} else {
			// Closing completion resets both counters so the next bend starts from zero.
			if (bendclose < 460) bendclose += temp; else { bendopen = 0; bendclose = 0; }
		}

		// introduce curve
		if (bendtype == 1 && bendgrad < 90) {
            bendgrad = linetab[bendgradp>>4];
            // From bendgradp>>4 at 440 the gradient is forced to 110, ending the introduction
            // since the test needs less than 90.
            if ((bendgradp>>4) >= 440) bendgrad = 110;
		} else if (bendtype == 0) {
            if (bendamount > 0) {
                // A straight section unwinds bendamount toward zero by speed/16 per frame, clamped
                // so it never changes sign.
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

		// Only slots 8 to 23 are used; the request is dropped silently if none is free.
		for (i=8;i<24;i++) {
			if ( objectidentity[i] == -1) {
				// don't place an id 44 object within 1000 of another one
				if (id == 44) {
                    for (j=8;j<24;j++) {
                        if (objectidentity[j] == 44) {
                            // Positions are compared both ways, so a 44 closer than 1000 on either
                            // side blocks the new one.
                            if ((objectpos[j] - pos) < 1000 && (objectpos[j] - pos) > -1000) return;
                        }
                    }
				}
				objectidentity[i] = id;
				objectpos[i] = pos;
				if (backgroundnumber == 16 && side > 230) side = 230;
				objectline[i] = side;
				// Ids 29 to 35 ignore side and get a random line in -130 to 125.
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
			// Fills up to num free slots out of 8; fewer are started if the pool is full, and num
			// of 0 fills every free slot.
			if (smokeon[i] == 0) {
				smokeon[i] = 1;
				smokex[i] = x;
				smokey[i] = y;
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
				if (objectdamage[0] >= 100) g.drawImage(smoke,smokex[i]-(20*(smokeon[i]-1)),smokey[i], 0);
				else g.drawImage(dust,smokex[i]-(20*(smokeon[i]-1)),smokey[i], 0);
				smokex[i] += cos_table[smokedir[i]]>>6;
				// At speed 100 and above smoke just drifts down one row per frame.
				if (objectspeed[0] < 100) smokey[i] += sin_table[smokedir[i]]>>6; else smokey[i]++;
				// 6 images
				smokeon[i]++;
				// Six frames, then the slot is freed.
				if (smokeon[i] >= 7) smokeon[i] = 0;
			}
		}

		// Reset the clip so later drawing is not confined to the last smoke frame.
		g.setClip(0,0,240,320);
	}

	private void initBits(int x, int y, int num) {
		for (int i=0;i<16;i++) {
			if (bitson[i] == 0) {
				bitson[i] = 1;
				bitsx[i] = x;
				bitsy[i] = y;
				// Starts moving up 8 per frame; gravity adds 1 each frame, so bits arc and fall.
				bitsya[i] = -8;
				bitsdir[i] = (rand.nextInt() & 0xFF);
				num--;
				if (num == 0) return;
			}
		}
	}

	private void updateBits(Graphics g) {
		int[] bitcolors = {16776960,16777215,16752640,0};
		int[] bitcols = bitcolors;
		int[] bitxr = {4,2};
		int[] bityr = {2,4};

		for (int i=0;i<16;i++) {
			if (bitson[i] > 0)
			{
				// add x/y
				g.setColor(bitcols[i&3]);
				// The rectangle swaps between 4x2 and 2x4 every frame.
				g.fillRect(bitsx[i], bitsy[i], bitxr[bitson[i]&1], bityr[bitson[i]&1]);
				bitsx[i] += cos_table[bitsdir[i]]>>6;
				bitsy[i] += sin_table[bitsdir[i]]>>6;
				bitsy[i] += bitsya[i];
				bitsya[i]++;
				bitson[i]++;
				// Each bit lives 14 frames before its slot is reused.
				if (bitson[i] >= 15) bitson[i] = 0;
			}
		}
	}

	public static int stagenumber;

	int bendamount, bendtype;
	int backgroundnumber;
	HighScores highscores;
}
