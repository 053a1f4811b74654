package mellato;

import com.magus.ui.MgsCanvas;
import javax.microedition.lcdui.Graphics;

public class MellatoRallyCanvas extends MgsCanvas implements Runnable {

    int hilladjust2 = 150;
    int hilladjust4 = 500;
    int hillamount = 0;
    static int[][] gstats = {{280, 8, 12, 10, 80}, {240, 12, 20, 12, 60}, {260, 16, 14, 5, 120}, {300, 10, 8, 10, 80}};
    int testvar = 0;
    int gatenumber = 0;
    static int[] objectidentity = new int[24];
    static int[] objectx = new int[24];
    int[] objectorder = new int[24];
    int[] objectframe = new int[24];
    int[] objecthit = new int[24];
    int[] objectspeed = new int[24];
    int[] objectheight = new int[24];
    int[] objectpast = new int[24];
    int[] objectgateup = new int[24];
    static int[] objectpos = new int[24];
    int[] objectspos = new int[24];
    static int[] objectline = new int[24];
    static int[] pobjectline = new int[24];
    int[] ltab = new int[120];
    int[][] position = new int[8][320];
    int[] left_right = new int[320];
    int[] polyx;
    int[] polyy;
    int top_start;
    long policechase;
    int policeinmirror;
    int raceadvance;
    int roadxpos;
    int groundtype;
    int[] linetab;
    int linetabtot;
    static int carselected = 0;
    long[] pickuptimers;
    int startrace;
    static long gametime;
    static long stageover;
    int beginstageover;
    int currentpos;
    int finishpos;
    int playertotalpoints;
    int[] gatetotals;
    int[] cspeed;
    int bendgrad;
    int bendgradp;
    int bendopen;
    int bendclose;
    int steerdir;
    int coursetab;
    int coursepos;
    int bendamount;
    int bendtype;
    public static int stagenumber;
    int[] stageground;
    int backgroundnumber;
    public static int page;
    int[] rdchange;
    public static int timer;

    void Draw_Polygon(Graphics g, int color) {
        int length;
        int start;
        int pos0;
        int pos1;

        // set color and get starting point
        g.setColor(color);
        // A negative top_start starts the scan at row 0. Any top_start above 207, including the
        // 0x140 that Polygon sets, starts the scan at row 207.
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
                // A span starting left of x = 0 loses that many pixels from its length. With start
                // = -5 and length = 20, drawing begins at 0 and the length becomes 15.
                if (start < 0) {
                    length += (start - 0);
                    start = 0;
                }
                // Clips the right end so that start + length is at most 240. On-screen x runs from
                // 0 to 239.
                if ((start + length) > 239) {
                    length = (240 - start);
                }
                if (length > 0) {
                    // The span drawn runs from start to start + length, one pixel wider than the
                    // clipped length, so after clamping it can reach x = 240.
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

        // Nothing is drawn or scanned while page is 3.
        if (page == 3) {
            return;
        }

        // top_start is reset to 0x140 (320), one past the last scanline, before the edges are
        // walked.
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
                // Horizontal edges are skipped because each scanline span is built only from edges
                // that cross it.
                Line(y1, y2, x1, x2);
            }

            x1 = x2;
            y1 = y2;
        }
        // Closes the outline with the edge from the last vertex back to vertex 0. When nsides is 1
        // the loop does not run, x2 and y2 stay 0, and the closing edge runs from (0,0) to the
        // first point.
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

        // objectpos holds 4 fractional bits, so >> 4 gives whole course units. The +300 puts
        // coursepos 300 units ahead of the player, which is where new objects are placed.
        coursepos = (objectpos[0] >> 4) + 300;
        bendgradp += speed;

        // run through whole course, advanced at rate equal to the player's speed
        for (int i = 0; i < 16; i++) {

            // increment cspeed[i]
            cspeed[i] += speed;

            // if line table position is greater than end of table, then
            // then go to next angle, and position
            if ((cspeed[i] >> 4) >= linetabtot) {
                // Subtracting, rather than zeroing, keeps the overshoot. Each cspeed counter stays
                // a 12.4 fixed-point index below linetabtot.
                cspeed[i] -= (linetabtot << 4);

                // is this the starting line objects?
                if (i == 0) {
                    coursetab++;
                    // The course script loops. After its last entry, reading starts again from
                    // entry 0.
                    if (coursetab >= Table.coursei[stagenumber - 1].length) {
                        coursetab = 0;
                    }
                    if (coursetab < Table.coursei[stagenumber - 1].length) {

                        // see if time objects have to be put into course
                        if (Table.coursei[stagenumber - 1][coursetab] >= 32768) {
                            // The time object is placed 200 units beyond coursepos, with its line
                            // taken from the low 8 bits of timer minus 120, giving -120 to 135.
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
                            // Each object set is a flat list of triples: id, offset ahead of
                            // coursepos, and line position.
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

        for (int k = 0; k < 24; k++) {
            i = k;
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

                        // Distance ahead of the player in whole units. It goes negative once the
                        // object has been passed.
                        objectspos[i] = (objectpos[i] - objectpos[0]) >> 4;
                        // Within 50 units, each object's one-time trigger fires, guarded by
                        // objectpast so it happens only once.
                        if (objectspos[i] < 50) {
                            if (objectidentity[i] >= 55 && objectidentity[i] <= 58 && objectpast[i] == 0) {
                                // For gate ids 55 to 58, the gate counts as passed only when the
                                // player's line is within 80 of the gate's line. This is decided
                                // at first approach, not at the crossing.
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
                                // The stage ends 5 seconds of gametime later. First place earns
                                // 10000 extra points.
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
                            // On passing, the slot is freed and the gate result is applied. After
                            // the tenth gate in a row (gatenumber 9), the count resets and
                            // pickuptimers[7] runs for 15 seconds. A missed gate resets the count.
                            if (objectspos[i] < 0) {
                                objectidentity[i] = -1;
                                // rdchange holds 3 entries per object slot. Only the first of each
                                // slot is cleared here.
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

                        if (objectidentity[i] == 45) {
                            // Ids 45 and 46 cross the road in opposite directions at 16 per frame.
                            // They pause on the far side of the player after a hit and wrap at
                            // ±500.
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

                        objectspos[i] = (objectpos[i] - objectpos[0]) >> 4;
                        if (objectspos[i] < 0) {
                            objectidentity[i] = -1;
                            rdchange[i * 3] = 0;
                        }
                        // The value computed here is not used before temp is set again.
                        temp = objectspeed[0] - (objectspeed[0] >> 2);
                        break;

                    case 7:
                    case 8:
                    case 12:
                        objectspos[i] = (objectpos[i] - objectpos[0]) >> 4;
                        if (objectspos[i] < 0) {
                            objectidentity[i] = -1;
                        }
                        break;

                    case 22:
                    case 23:
                        objectspos[i] = (objectpos[i] - objectpos[0]) >> 4;
                        // Ids 22 and 23 move 50 units per frame and are never freed here.
                        objectpos[i] += 50;
                        break;

                    case 49:
                        objectspos[i] = (objectpos[i] - objectpos[0]) >> 4;

                        // see if hit anything
                        for (j = 1; j < 24; j++) {
                            if (objectidentity[j] == 1 || objectidentity[j] == 44 || objectidentity[j] == 47) {
                                // Looks for a car 0 to 500 fixed units (about 31 whole units)
                                // behind this object and within 70 lines. Setting objecthit to
                                // 4224 starts that car's slowdown (see below), and the search
                                // stops at the first hit.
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

                        // The object is freed once it is behind the player or more than 200 units
                        // ahead. It always moves 100 faster than the player.
                        if (objectspos[i] < 0 || objectspos[i] > 200) {
                            objectidentity[i] = -1;
                            rdchange[i * 3] = 0;
                        }
                        temp = objectspeed[0] + 100;
                        objectpos[i] += temp;
                        break;

                    case 0:
                        objectpos[i] += objectspeed[i];
                        // Maps steerdir to a sprite frame. For example, steerdir -28 gives frame 0
                        // and steerdir 0 gives frame 7.
                        objectframe[0] = (steerdir + 28) / 4;
                        if (objectx[0] > 250) {
                            objectx[0] = 250;
                        }

                        if (objectx[0] < -250) {
                            objectx[0] = -250;
                        }

                        if (bendamount != 0) {
                            // Bends push the player sideways in proportion to bend strength and
                            // speed. With bendamount 110, bendgrad 110 and speed 300, that is 110
                            // * 300 / 600 = 55 per frame. pickuptimers[7] cancels the push.
                            int ba = ((bendamount * bendgrad) / 110);
                            temp = 600;
                            if (pickuptimers[7] > gametime) {
                            } else {
                                objectline[0] += ((ba * objectspeed[0]) / temp);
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
                        // While pickuptimers[3] is set, nearby cars within 150 units rise (height
                        // goes up to 30) and slow to half the player's speed.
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
                                    objectspeed[i] += 20;
                                } else if (objectspos[i] >= 20) {
                                    // Once ahead, the police car closes a quarter of the gap to
                                    // the player's speed minus 4 each frame.
                                    temp = (objectspeed[0] - 4 - objectspeed[i]) >> 2;
                                    objectspeed[i] += temp;
                                }
                                if (objectspeed[i] < 0) {
                                    objectspeed[i] = 0;
                                }
                                // Police cars move only here, during a chase. The general move
                                // below skips id 47.
                                objectpos[i] += objectspeed[i];
                                objectspos[i] = (objectpos[i] - objectpos[0]) >> 4;
                                if (objectspos[i] < 20) {
                                    policeinmirror = 1;
                                } else {
                                    policeinmirror = 0;
                                }
                                // use police car steer to get behind the player car
                                if (objectspeed[i] > 150) {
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
                        // Clamps the distance so that 469 - temp stays in the range 169 to 469 of
                        // linetab.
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
                        objectx[i] = ln + ltab[j] + roadxpos;

                        if (objectidentity[i] == 48 && objectspos[i] < 0) {
                            objectidentity[i] = -1;
                        }

                        // car in front problem
                        if (objectspos[i] > 0 && objectspos[i] < 80 && startrace == 0 && objectspeed[i] > 0 && pickuptimers[1] > gametime) {
                            if (objectline[i] < objectline[0] && (objectline[0] - objectline[i]) < 80) {
                                objectline[i] -= 10;
                            } else if (objectline[i] > objectline[0] && (objectline[0] - objectline[i]) > -80) {
                                objectline[i] += 10;
                            }
                        }

                        // car in front problem
                        if (objectspos[i] > 0 && objectspos[i] < 40 && startrace == 0 && objectheight[i] < 10) {
                            if (((objectline[i] - objectline[0]) < 60) && ((objectline[i] - objectline[0]) > -60)) {
                                testvar = 0;
                                // A car closer than 20 units is moved 80 lines to the side facing
                                // the road centre, so the cars never overlap.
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
                                                // A head-on contact (within 30 lines) drops the
                                                // player to 16 below that car's speed, never below
                                                // 0. In any case, the player is put 600 fixed units
                                                // (37 whole units) behind the car.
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

                            if (objectidentity[i] != 47) {
                                objectpos[i] += objectspeed[i];
                            }
                            // objecthit counts down from 4224 to 4096, giving 128 frames of
                            // braking, and is then cleared.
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

                                // Target speed rises with slot index, for example slot 3 gives
                                // 230. It drops by 50 when more than 1000 units ahead and by
                                // |bendamount| / 4 in bends, never below 150 on the bend.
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

                            // Car lines are kept within ±200.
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

        pobjectline[0] = objectline[0];

        // do a sort of objects that are going to be drawn
        for (i = 0; i < 24; i++) {
            objectorder[i] = i;
        }
        // Sorts slot indices so the farthest object comes first, for back-to-front drawing. Free
        // slots are included and ordered by their last objectspos.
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
}
