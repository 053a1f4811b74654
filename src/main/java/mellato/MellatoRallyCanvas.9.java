package mellato;

import com.magus.ui.MgsCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MellatoRallyCanvas extends MgsCanvas implements Runnable {
    Font fnt = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static int[] objectidentity = new int[24]; // type of object
    int[] objecthitcount = new int[24]; // reset to 0 when the object is hit
    int[] objecthit = new int[24]; // 1 once the object has been hit
    int[] objectspeed = new int[24]; // speed of object
    int[] objectspos = new int[24]; // position in lines this object is
    static int[] objectline = new int[24]; // horizontal left / right position of object
    int[] hill = new int[720];
    long[] pickuptimers;
    static long gametime;
    int testquit;
    int keypressed;
    int allkeys;
    int fire;
    Random rand;
    public static int page;
    int[] messageon;
    int[] messagey;
    public static int timer;
    Image plate;
    Image smoke;
    Image dust;
    Image[] backdrops;
    Image dial1;
    Image[] tree;
    Image mpolice;
    Image plight;
    Image crash;
    Image burthead;
    Image trophy;
    Image[] icar;
    Image[] bcar;
    Image forward;
    Image back;
    Image[] grass;
    Image[] grass2;
    Image[] grass3;
    Image[] grass4;
    Image[] tunnel;
    int[] rx;
    int[] mp;
    int[] mpx;
    int[] mpy;

    private void testCollision(Graphics g, int i, int x, int w, int damage) {
        // object is near and overlaps the player's car sideways, and has not been hit yet
        if (objectspos[i] < 50 && objectline[i] + (w >> 1) > objectline[0] - 30
                && objectline[i] - (w >> 1) < objectline[0] + 30 && objecthit[i] == 0) {
            objecthit[i] = 1;
            // The smoke height follows hill[80], so it stays on the road surface when the road
            // climbs or dips.
            initSmoke(60 + (rand.nextInt() & 31), 138 + hill[80], 1);
            objecthitcount[i] = 0;
            // no damage while pickup 6 is still running
            if (pickuptimers[6] <= gametime) {
                damagePlayersCar(damage, i);
            }
            // Speed is only cut while above 50, so a hit never takes it below 30 here.
            if (objectspeed[0] > 50) {
                objectspeed[0] -= 20;
            }
            // Type 42 takes a further 50, but only if speed is still above 50 after the first cut.
            if (objectidentity[i] == 42 && objectspeed[0] > 50) {
                objectspeed[0] -= 50;
            }
            if (objectidentity[i] == 45 || objectidentity[i] == 46) {
                // halve the speed and push the object to the side
                objectspeed[0] = objectspeed[0] - (objectspeed[0] >> 1);
                if (objectline[0] > objectline[i]) {
                    // Moving the object 50 away, on the side it was already on, stops it
                    // overlapping again on the next frames.
                    objectline[i] = objectline[0] - 50;
                } else {
                    objectline[i] = objectline[0] + 50;
                }
            }
        }
    }

    public void keyPressed(int k) {
        // Only one key is tracked; further presses are ignored until keyReleased clears allkeys.
        if (this.allkeys != 0) {
            return;
        } else {
            this.allkeys = k;
        }

        int ga = getGameAction(k);
        if (page == 1) {
            return;
        }
        // Key codes 50, 56, 52 and 54 are the digit keys 2, 8, 4 and 6, used as a keypad
        // alternative to the game actions.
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
            // Unhandled keys clear allkeys at once, so they never block the next press.
            this.allkeys = 0;
        }
    }

    public void keyReleased(int k) {
        // Releases are handled only on page 3 and while testquit is not positive; on other pages
        // allkeys keeps the value set in keyPressed.
        if ( page != 3) {
            return;
        }
        if (testquit > 0) {
            return;
        }

        int ga = getGameAction(k);
        // All direction bits are cleared on any release, so the masks with 0xf0 below have nothing
        // left to clear.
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
        // Anchor 1 | 16 is HCENTER | TOP, so y is the top of the text and x the middle of a 240
        // wide screen.
        g.drawString(message, 240 / 2, y, 1 | 16);
    }

    public void drawTextCenteredFlicker(Graphics g, String message, int y, int colour, int line) {
        int startx = 0;
        int starty = 0;
        int flicktype = 0, t = 0;
        if (line != 0) {
            // A nonzero line shifts the phase by 20 + line, so stacked lines flicker out of step
            // with each other.
            t = 5 * 4 + line;
        }
        // The phase index is ((timer + t) & 31) >> 1, so it only ever runs 0..15 and steps once
        // every two ticks; mpx, mpy and mp must hold at least 16 entries. Example: timer 37, t 0
        // gives (37 & 31) >> 1 = 2.
        startx = (240 - fnt.stringWidth(message)) / 2 + mpx[(((timer + t) & 31) >> 1)] + line;
        starty = y + mpy[(((timer + t) & 31) >> 1)];
        g.setColor(colour);
        // mp picks the effect for this phase; a value outside 0..5 draws nothing, which hides the
        // text for that phase.
        flicktype = mp[(((timer + t) & 31) >> 1)];
        switch (flicktype) {
            case 0:
                g.drawString(message, startx, starty, 0);
                break;
            case 1:
                for (int i = 0; i < 10; i++) {
                    // Each pass clips to a single pixel row, so only one scanline of the string is
                    // drawn per call to drawString.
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
                    // rx needs at least 10 entries; each row is shifted by half its rx value,
                    // right here and left in the next case.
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
        // The clip is set back to the whole 240x320 screen, because every case above leaves a
        // one-row clip behind.
        g.setClip(0, 0, 240, 320);
    }

    public void drawText(Graphics g, String message, int x, int y, int colour) {
        g.setColor(colour);
        g.drawString(message, x, y, 0);
    }

    public void drawSelect(Graphics g, String string, int colour) {
        g.setColor(0x000000);
        if (C.lrButton) {
            // The 40x18 box is blanked first so the new label does not overlap the old one;
            // C.lrButton puts it bottom left, otherwise bottom right.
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
     * The message takes the first free slot of 4, starting 10 pixels plus 16 per slot below y 240;
     * if all slots are busy it is dropped.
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

    public void doMessages(Graphics g) {
        int[] col = {0x0000ff, 0x4040ff, 0x8080ff, 0xc0c0ff, 0xffffff, 0xc0c0ff, 0x8080ff, 0x4040ff};
        int[] col2 = {0xff0000, 0};
        for (int i = 0; i < 4; i++) {
            if (messageon[i] > 0) {
                if (messageon[i] == 19) {
                    // Message 19 blinks red against black each tick; the others cycle through the
                    // 8 shades of blue.
                    drawTextCentered(g, C.strText[7 + messageon[i]], messagey[i], col2[timer & 1]);
                } else {
                    drawTextCentered(g, C.strText[7 + messageon[i]], messagey[i], col[timer & 7]);
                }
                // Messages rise 4 pixels a frame and free their slot once above y 50; slot 0
                // starts at 250 and lasts 50 frames.
                messagey[i] -= 4;
                if (messagey[i] < 50) {
                    messageon[i] = 0;
                }
            }
        }
    }

    /**
     * Each triangle in vert is three vertex indices into order, which holds x, y and z per vertex;
     * the output has 9 scaled shorts per triangle. vert.length must be a multiple of 3, and values
     * past the short range wrap.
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

        int debug = 0;
        // debug counts finished groups, so the log line tells which group of images failed to
        // load.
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
