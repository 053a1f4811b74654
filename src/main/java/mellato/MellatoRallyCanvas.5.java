package mellato;

import com.magus.ui.MgsCanvas;

import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MellatoRallyCanvas extends MgsCanvas implements Runnable {

	Font fnt = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	int hilladjust = 400, hilladjust2 = 150, hilladjust3 = 500,
			hilladjust4 = 500;
	int hillamount = 0;

	static int ufocolours[] = { 0x808080, 0x909090, 0xa0a0a0, 0xb0b0b0,
		0xc0c0c0, 0xd0d0d0, 0xe0e0e0, 0xf0f0f0, 0xf0f0f0, 0xf0f0f0,
		0xe0e0e0, 0xd0d0d0, 0xc0c0c0, 0xb0b0b0, 0xa0a0a0, 0x909090 };
	int ufoypos = 0;

	int testvar = 0;
	int[] objectspeed = new int[24];
	int[] objectdamage = new int[24];
	static int[] objectpos = new int[24];
	static int[] objectline = new int[24];

	int bendgrad, bendamount;
	int[] bend = new int[720];
	int[] hill = new int[720];
	int[][] position = new int[8][320];
	int[] left_right = new int[320];

	int[] polyx;
	int[] polyy;
	int top_start;
	
	int mpolicex; // x pos of the police car in the rear mirror

	int mpolicemv;
	int rearmirrorx; // where the mirror slides 

	long policechase;
	int policeinmirror;
	
	int linetab[];
	int topofhill;
	int topofhillstart;

	int brheads;

	static int carselected = 0;
	long[] pickuptimers;

    int startrace;
    int startengines;
    int dashy;
    int startx;  
    long starthold;

    int starttab;

    // Main game loop stuff
    static long gametime;
    static long raceover = 0;
    static long gameover;
    int beginstageover;
    int currentpos;
    int finishpos;
    int racepointstot;
    int[] racepoints;
    int gatetotup;
    long gatetotupdelay;

    public static int stagenumber;

	Random rand;

	int cx;
	int cy;
	int cz;

	public static int timer;
	short[] sin_table;
	short[] cos_table;

	Image dial1;
	Image mpolice;
	Image plight;
	Image burthead;
	Image[] icar;

	private void updateStatus(Graphics g) {
		// status...

		int ccol[] = { 0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0x00ffff,
				0x00ff00, 0x0000ff, 0xffff00, 0x00ffff };
		int ss[] = { 6, -56, -190 };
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

	
		int[] stagelengths = {46500, 50350, 65000, 73000, 55100, 57200, 65000};

		int[] carColor = {
				0xffcc0000, 0xff00cc00, 0xff0000cc, 0xffcccc00,
				0xffcc0000, 0xff00cc00, 0xff0000cc, 0xffcccc00};
		
		g.setColor(carColor[carselected]);

		// The player's progress marker is scaled so a full stage maps to 160 pixels; objectpos is
		// shifted right by 4 first, so stagelengths are in units of objectpos/16. Example: stage
		// 1, 46500/160 = 290, so objectpos[0] of 464000 gives 464000>>4 = 29000, /290 = 100
		// pixels. stagenumber must be 1..7.
		int temp = stagelengths[stagenumber-1] / 160;
		temp = (objectpos[0] >> 4) / temp;
		// Clamped so the marker never runs past the right end of the 160-pixel bar.
		if (temp > 160)
			temp = 160;
		g.fillArc(temp + 8 - 3, 12, 6, 6, 0, 360);

		g.setClip(8, 2, 162, 32);
		// Drawn from car 7 down to 1, then the player last, so the player's icon always ends up on
		// top.
		for (int i = 7; i >= 1; i--) {
			g.setColor(ccol[i & 3]);
			// Each opponent is placed relative to the player, offset by 500 so a car level with
			// the player sits 5 pixels right of centre, then clamped to ±80 pixels around x=80.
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
	        // The bar is 50 pixels wide: one 5-pixel block per 10 damage, so damage 100 fills all
	        // ten blocks.
	        for (g.setColor(0), g.fillRect(2, 175, 50, 4), g.setColor(0xff0000), i = 0; i < objectdamage[0] / 10; i++) {
	            g.fillRect(2 + i * 5, 175, 5, 4);
	        }
	    }
	    int len;
	    int temp2;
	    //////////////////
	    // Powerups
	    temp = 0;
	    // When pickup 3 is active the list starts one row lower to leave space for the UFO drawn
	    // at the top.
	    if (pickuptimers[3] > 0) temp = 1;
	    for (i = 0; i < 8; i++) {
	        if (pickuptimers[i] > gametime) {
	            // Pickups 3 and 5 have no text row; 3 is shown as the UFO below.
	            if (i != 3 && i != 5) {
	                if ((timer & 3) < 2) {
	                    drawText(g, C.strText[7 + i + 1], 4, 20 + temp * 16, 0xffff00);
	                }
	                len = fnt.stringWidth(C.strText[7 + i + 1]);
	                g.setColor(0xff0000);
	                // The bar length is the remaining time divided by 140 for pickup 1 and 200 for
	                // others, drawn against a 75-pixel frame.
	                g.fillRect(8 + len, 20 + temp * 12, (int) ((pickuptimers[i] - gametime) / (i == 1 ? 140 : 200)), 8);
	                g.setColor(0xffff00);
	                g.drawRect(8 + len, 20 + temp * 12, 75, 8);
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

	    if (dashy > -30) {
	        dashy--;
	    }
	    // Startlight text
	    if (startrace > 0) {
	        if (startengines > 0) {
	            startx -= 4;
	            if (startx < -100) {
	                startx = 70;
	                startengines = 0;
	            }
	        } else {
	            if (starthold <= gametime) {
	                // ss holds the three x stops for the start text; starttab walks through them
	                // and the race start ends once all three are passed.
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
	    for (i = 1; i < 8; i++) {
	        // A car counts as ahead only when more than 500 units past the player, matching the
	        // offset used on the track bar above.
	        if (objectpos[i] - 500 > objectpos[0]) {
	            temp++;
	        }
	    }

	    g.translate(-32, 0);
	    g.setClip(0, 0, 240, 320);

	    currentpos = temp;

	    g.drawImage(dial1, 0, 205 + dashy + 5, 0);

	    // Needle angles are in degrees from 150; values of 360 or more wrap once so they index the
	    // 360-entry trig tables. The fast needle uses only the low 6 bits of speed, doubled.
	    temp = 150 + (objectspeed[0] - (objectspeed[0] >> 2));

	    if (temp >= 360) temp -= 360;
	    temp2 = 150 + ((objectspeed[0] & 0x3f) << 1);
	    if (temp2 >= 360) temp2 -= 360;

	    g.translate(32, 0);
	    g.setClip(0, 0, 240, 320);

	    int tpos;
	    for (i = 0; i < 2; i++) {
	        g.setColor(0xffff00 * i);
	        g.drawLine(101 + i, 208 + dashy + 16 + 5,
	                101 + i + cos_table[temp] / 28, 208 + dashy + 16 + 5 + sin_table[temp] / 28);
	        g.drawLine(69 + i, 208 + dashy + 16 + 5,
	                69 + i + cos_table[temp2] / 28, 208 + dashy + 16 + 5 + sin_table[temp2] / 28);
	    }

	    tpos = currentpos;
	    if (beginstageover > 0) tpos = finishpos;
	    drawText(g, "" + (objectspeed[0] / 2), 0 + 15, 220 + dashy + 5, 0xffffff);
	    drawText(g, "第" + tpos + "名", 106 + 32, 220 + dashy + 5, 0xffffff);
	    g.translate(-32, 0);
	    g.setClip(0, 0, 240, 320);

	    // With the car wrecked, the game-over box is drawn and the rest of the status is skipped;
	    // once gameover time passes the race ends with last place (8).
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

	    // The mirror slides in to x=-30 while the chase runs, then slides out to -130, where the
	    // chase is cleared.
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

	        mpolicex = 40 + (sin_table[mpolicemv] >> 4) - (objectline[0] >> 3);
	        mpolicemv += 2;
	        // mpolicemv stays in 0..359 so it can index sin_table.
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

	    // The UFO drops from y=-20 to 0 while pickup 3 runs and rises back after; pickup 3 is
	    // cleared only when fully hidden.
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
		// Hills are built only while hillamount is positive; it is reset to 0 once hilladjust4
		// falls below -270, ending the hill.
		if (hillamount > 0) {
			for (i = 0; i < 110; i++)
				hill[i] = 0;

			temp = (int) (objectspeed[0] >> 6);
			// Any nonzero speed advances the hill by at least one step.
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
					// Rows of linetab are wrapped into 0..509, but only v below 110 is written,
					// and v+2 reaches at most 111, inside the 720-entry table.
					if (v >= 510)
						v -= 510; // Wraparound
					if (v < 110) {
						if (hilladjust3 > 330 || hilladjust3 < 0) {
							hill[v] = 0;
							hill[v + 1] = 0;
							hill[v + 2] = 0;
						} else {
							// Hill height is a sine wave scaled down by hillamount, with a fixed
							// 25600/div lift so the curve sits above the road.
							hill[v] = -(sin_table[temp] * 100)
									/ div - 25600 / div;

							hill[v + 1] = -(sin_table[temp] * 100)
									/ div - 25600 / div;

							hill[v + 2] = -(sin_table[temp] * 100)
									/ div - 25600 / div;

							if (v == 3)
								av = i;
						}
					}
					same = linetab[j];
				}
				i++;
				hilladjust3++;
			}

			// The first three rows are filled by stepping back 5 degrees each from the angle
			// recorded at row 3.
			if (av != 0) {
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

		topofhill = 100;
		topofhillstart = 0;
		if (hillamount > 0) {
			topofhill = 1000;
			for (i = 0; i < 110; i++) {
				// topofhill is the screen row where the road rises highest; topofhillstart is the
				// hill row where that occurs.
				if (100 + hill[i] + i < topofhill) {
					topofhill = 100 + hill[i] + i;
					topofhillstart = i;
				}
			}
		}

		// Builds a quarter-circle bend over 90 degrees; two entries are written per step to cover
		// gaps left by the rounding of y.
		for (ti = 0; ti < 90; ti++) {
			int x = (sin_table[ti] * bendamount / 256);
			int y = (cos_table[ti] * bendgrad / 256);
			bend[bendgrad - y] = (int) (x - bendamount);
			bend[bendgrad - y + 1] = (int) (x - bendamount);
		}

	}

	public void draw3DObject3(Graphics g, short[] objectdata, int[] colourdata,
			int x, int y, int z, int xrot, int yrot, int zrot, int light) {

		int red, green, blue;
		int ptotal = objectdata.length;
		int totalpolys = ptotal / 9;
		int[] shade = null;

		int[] ww = {4, 5, 6, 7, 8, 9, 10, 11, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 3 };

		int temp = yrot;
		// The wheel width table repeats every 180 degrees, with one entry per 10 degrees.
		if (temp >= 180) {
			temp -= 180;
		}

		int wheelwidth = (ww[temp / 10]) - (ww[temp / 10]) / 3;

		int wheelwidth2 = wheelwidth - wheelwidth / 3;

		shade = colourdata;
		int colpoint = 0, ftemp;

		ptotal = totalpolys * 9;
		for (int i = 0; i < ptotal; i += 9) {

			// Each vertex is rotated around y, then x, in 8.8 fixed point (trig tables scaled by
			// 256), then projected with focal length 228; z+cz must not be zero.
			cx = (cos_table[yrot] * objectdata[i] + sin_table[yrot]
					* objectdata[i + 2]) >> 8;
			cz = (-sin_table[yrot] * objectdata[i] + cos_table[yrot]
					* objectdata[i + 2]) >> 8;
			cy = objectdata[i + 1];

			cy = (cos_table[xrot] * cy + -sin_table[xrot]
					* cz) >> 8;
			cz = (sin_table[xrot] * cy + cos_table[xrot]
					* cz) >> 8;

			ftemp = (z + cz);
			cx = cx << 10;
			cy = (cy + 10) << 10;

			polyx[0] = (int) (x + (((int) (cx / ftemp) * 228) >> 10));
			polyy[0] = (int) (y + (((int) (cy / ftemp) * 228) >> 10));

			cx = (cos_table[yrot] * objectdata[i + 3] + sin_table[yrot]
					* objectdata[i + 5]) >> 8;
			cz = (-sin_table[yrot] * objectdata[i + 3] + cos_table[yrot]
					* objectdata[i + 5]) >> 8;
			cy = objectdata[i + 4];

			cy = (cos_table[xrot] * cy + -sin_table[xrot]
					* cz) >> 8;
			cz = (sin_table[xrot] * cy + cos_table[xrot]
					* cz) >> 8;

			ftemp = (z + cz);
			cx = cx << 10;
			cy = (cy + 10) << 10;

			polyx[1] = (int) (x + (((int) (cx / ftemp) * 228) >> 10));
			polyy[1] = (int) (y + (((int) (cy / ftemp) * 228) >> 10));

			cx = (cos_table[yrot] * objectdata[i + 6] + sin_table[yrot]
					* objectdata[i + 8]) >> 8;
			cz = (-sin_table[yrot] * objectdata[i + 6] + cos_table[yrot]
					* objectdata[i + 8]) >> 8;
			cy = objectdata[i + 7];

			cy = (cos_table[xrot] * cy + -sin_table[xrot]
					* cz) >> 8;
			cz = (sin_table[xrot] * cy + cos_table[xrot]
					* cz) >> 8;

			ftemp = (z + cz);
			cx = cx << 10;
			cy = (cy + 10) << 10;

			polyx[2] = (int) (x + (((int) (cx / ftemp) * 228) >> 10));
			polyy[2] = (int) (y + (((int) (cy / ftemp) * 228) >> 10));

			// back-face test: only polygons facing the viewer are drawn
			if ((polyx[2] - polyx[1]) * (polyy[0] - polyy[1])
					- (polyx[0] - polyx[1]) * (polyy[2] - polyy[1]) < 0) {
				red = ((shade[colpoint] & 0xff0000) >> 16);
				green = ((shade[colpoint] & 0xff00) >> 8);
				blue = (shade[colpoint] & 0xff);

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

				// Subtracting 16777216 sets the alpha byte to 0xff for the colour passed to
				// Polygon.
				Polygon(g, red * 65536 + green * 256 + blue - 16777216, 3);
			}
			colpoint++;
		}
	}

	/**
	 * Clears the per-row edge counts before each new polygon is scanned.
	 */
	private void Init_LR() {
		for (int loop = 0; loop < 320; loop++)
			left_right[loop] = 0;
	}

	//polygon3d
	void Line(int y1, int y2, int x1, int x2) {
		int x_diff, y_diff, x_inc, y_inc, flag, error, loop, x, y, bottom;

		x_inc = 1;
		y_inc = 1;
		error = 0;
		flag = 1;

		x = (y1 < y2) ? y1 : y2;
		bottom = (y1 < y2) ? y2 : y1;
		// top_start tracks the highest row any edge reaches, for the fill that follows.
		if (x < top_start)
			top_start = x;

		// Edges wholly above or below the 320 rows are skipped.
		if ((x > 320 - 1) || (bottom < 0))
			return;

		x_diff = x2 - x1;
		y_diff = y2 - y1;

		if (y_diff < 0) {
			y_diff = -y_diff;
			y_inc = -1;
		}

		if (x_diff < 0) {
			x_diff = -x_diff;
			x_inc = -1;
		} else if (x_diff == 0) {
			x_diff = y_diff;
			x_inc = 0;
		}

		x = x1;
		y = y1;

		if (x_diff > y_diff) {
			for (loop = 0; loop <= x_diff; loop++) {
				// Only one x is recorded per row, and the bottom row is left out so two edges
				// meeting at a vertex are not counted twice. At most two edges per row are stored.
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

}
