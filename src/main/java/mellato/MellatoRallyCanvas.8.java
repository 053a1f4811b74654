package mellato;

import com.magus.ui.MgsCanvas;

import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MellatoRallyCanvas extends MgsCanvas implements Runnable {
  int hilladjust=400;
  int gatenumber=0;
  static int[] objectidentity = new int[24];
  static int[] objectx= new int[24];
  int[] objectdir= new int[24];
  int[] objectorder= new int[24];
  int[] objecthitcount= new int[24];
  int[] objecthit= new int[24];
  int[] objectspeed= new int[24];
  int[] objectdamage= new int[24];
  int[] objectheight = new int[24];
  static int[] objectpos= new int[24];
  int[] objectspos= new int[24];
  static int[] objectline= new int[24];
  int[][]xtab= new int[8][120];
  int[]ltab= new int[120];
  int[]hill= new int[720];
  int[]polyx;
  int[]polyy;
  int playercarxpos;
  long policechase;
  int roadxpos;
  int[] linetab;
  int topofhill,topofhillstart;
  int bumpy;
  int brheads;
  long[]pickuptimers;
  int startrace;
  int startengines;
  int startx;
  static long gametime;
  static int[] gatecols;
  int keypressed;
  int[]thilltab;
  int bendgrad,steerdir;
  int tunnelfootprint;
  int[]tcx;
  int[]tcy;
  int estart, eend;
  int backgroundnumber;
  Random rand;

  int[]rdchange;

  int[] pickupcols;
  public static int timer=0;

  short[]sin_table;
  short[]cos_table;

  Image[]tree;
  Image crash;
  Image[]bcar;
  Image car1;


  private void drawObjects(Graphics bitmap,int linepos,int thill)
  {
    int temp;
    int j,k,i;


    // Objects are drawn in the order held by objectorder, so a later slot paints over an earlier
    // one; that array must hold every index 0..23 for each object to get one pass.
    for (i=0;i<24;i++)
    {
      int loop=objectorder[i];

      // An identity of -1 marks a free slot; a hit barrier, hit cone, hit orb or collected pickup
      // sets its own identity to -1 here, so it is skipped from the next frame on.
      if (objectidentity[loop]!=-1)
      {
        temp=objectspos[loop];
        j=-1;

        // Slot 0 is the player car and keeps the thill passed in; every other object is placed on
        // a screen row by its distance.
        if (loop!=0)
        {
          if (loop<8)
          {
            // Only distances 20..299 have a row, since 469-temp then stays within 170..449 of
            // linetab; anything nearer or farther is not drawn this frame.
            if ((temp>=20) && (temp<300))
              j=linetab[469-temp];
          }
          else
          {
            if ((temp>=20) && (temp<300))
              j=linetab[469-temp];
          }

          // A -1 from linetab, or a distance out of range, skips the object before any of its case
          // code runs, so each case may index with j.
          if (j==-1)
              continue;

          // From here on j is the object's screen row and thill its hill offset; every case below
          // sizes and places itself from j.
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

                   // The tests run from weakest to strongest steer in each direction and the later
                   // one wins, so a steer of -20 ends with badjust 5, not 10; both checks pass and
                   // the -8 test is last.
                   if (steerdir<=-16)
                     badjust=10;
                   if (steerdir<=-8)
                     badjust=5;
                   if (steerdir>=16)
                     badjust=-10;
                   if (steerdir>=8)
                     badjust=-5;

                   // updateBits runs before the car so that whatever it draws sits under the car
                   // sprite.
                   updateBits(bitmap);

                   // At 100 or more damage the wreck image and smoke replace the car, and the
                   // break skips the glow, brake lights and smoke below.
                   if (objectdamage[0]>=100)
                   {
                     bitmap.drawImage(crash,playercarxpos-2,138+hill[80]+bumpy,0);
                     initSmoke(60+(rand.nextInt()&0x1f),130+hill[80]+(rand.nextInt()&0x1f),1);
                     break;
                   }

                   // The glow timers are compared with gametime, so a pickup effect lasts until
                   // gametime passes the stored end time.
                   if ((pickuptimers[6]>gametime) || (pickuptimers[7]>gametime))
                   {
                     // timer&0x7 steps through the eight glow shades, one per frame, then repeats.
                     bitmap.setColor(glow[timer&0x7]);
                     bitmap.fillRect(playercarxpos-badjust+2,139+hill[80]+bumpy+6,41,6);
                     bitmap.fillRect(playercarxpos-badjust+2-1,139+hill[80]+bumpy+6+1,44,6);
                   }
                   int brakex=0;
                   // car1 is a strip of five poses; the x offsets 0, -53, -101, -148 and -196
                   // shift the strip so only one pose shows through the clip window. Hard left
                   // uses offset 0 here.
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
                     // temp is reused as a zero offset on the clip y; it has no other effect in
                     // this branch.
                     temp=0;
                     bitmap.setClip(playercarxpos-2,138+hill[80]-temp,47,38);
                     bitmap.drawImage(car1,playercarxpos-2-101,138+hill[80]+bumpy-0,0);
                   }

                   // Brake lights show while the race start countdown runs or while key bit 8 is
                   // held; brakex moves them with the car pose.
                   if ((startrace>0) || (keypressed&8)==8)
                   {
                     // brake lights
                     bitmap.setColor(0xff8080);
                     // brakex>>2 tilts the two lights in opposite directions; with brakex -6 the
                     // left light moves down 2 rows and the right light moves up 2.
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

                   // The clip must be reset to the full 240x320 screen or the glow below would be
                   // cut to the car's window.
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
                   int w=48;
                   int h=36;
                   // The frame is picked from the slot number, so opponent slots that share the
                   // same low two bits use the same sprite; identities 44 and 47 have their own
                   // frames 4 and 7.
                   int frame=loop&3;

                   if (objectidentity[loop]==44)
                     frame=4;
                   if (objectidentity[loop]==47)
                     frame=7;

                   int wd=w>>1;
                   int wd2=wd;
                   int hd=h>>1;
                   // xtab[3][j]-xtab[0][j] is the width of the road at row j. The sprite is drawn
                   // as four quarters pulled toward the middle by mx, so it shrinks as the road
                   // narrows. For example a width of 90 gives 20-100/10 = 10.
                   int mx=20-(xtab[3][j]-xtab[0][j]+10)/10;
                   int my=20-(xtab[3][j]-xtab[0][j]+10)/10;
                   int mx2=mx>>1;
                   int mxtopright=mx;
                   int mxtopleft=mx;
                   int height=0;

                   // All the shrink amounts are clamped at zero so a wide road near the bottom
                   // never pulls the quarters apart past their full size.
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

                   // A jump height scales with the row, so the same jump looks taller when the car
                   // is nearer; height 8 at row 64 lifts the car 32 pixels.
                   height=objectheight[loop]*j>>4;

                   // temp picks a row of Table.carxy from the road width; a width of 200 gives 15.
                   // It is capped at 24, and below 0 the car is too far to draw.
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

                   int y=100+j+thill-(hd-my)-height;
                   int x=objectx[loop];

                   // A hit value of 4096 or more draws a flashing ring; timer&1 swaps between
                   // 0xffff00 and 0xff0000 each frame.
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

                   // Each quarter is drawn with its own clip rectangle and offset from the carxy
                   // row, so the sprite is scaled without any image scaling; the clip must be
                   // reset to full screen afterwards.
                   bitmap.setClip(x,y,wd,hd);
                   bitmap.drawImage(bcar[frame],x-wd2-tcx[3],y-hd-tcy[3],0);
                   bitmap.setColor(0x800000);
                   // The dark and bright red blocks are the tail lights; they grow with j and with
                   // the (110-j)>>5 term, so they also shrink as j nears 110.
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

                     // On a 16-frame cycle the left light shows on frames 2 and 4 and the right
                     // light on frames 10 and 12; on every other frame nothing is drawn.
                     if (((timer&0xf)==2) || ((timer&0xf)==4))
                     {
                       if ((timer&0xf)==4)
                         bitmap.setColor(0xffff);
                       else
                         bitmap.setColor(0xff);

                       // This offset uses temp, the carxy row index, not the light size temp2, so
                       // the gap between the two lights grows with the car's size.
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
                   // Lateral position on row j is 175 plus objectline scaled by j/100, so the
                   // object moves out from the centre as it nears. For objectline 200 at j 50 this
                   // gives 175+100+12 = 287.
                   int h=175+(j*objectline[loop]/100)+(objectline[loop]>>4);
                   int w=100+j+hill[j+hilladjust];

                   // A post behind the crest of a hill is cut at topofhill so it does not show
                   // through the hill.
                   if ((w>topofhill) && (j<topofhillstart))
                     w=topofhill;

                   // Post thickness grows by one pixel for every 10 rows of j, and each stripe is
                   // a step darker.
                   for (k=0;k<j/10+1;k++)
                   {
                     bitmap.setColor(0xf0c080-(k*0x101010));
                     bitmap.drawLine(h+ltab[j]+roadxpos+k,w,h+ltab[j]+roadxpos+k,100-j-16+hill[j+hilladjust]);
                     bitmap.setColor(0x000000);


                     bitmap.drawLine(h+ltab[j]+roadxpos+k+j/2,100-j-16+k+hill[j+hilladjust],
                                h+ltab[j]+roadxpos+k-j/2,100-j-16+k+hill[j+hilladjust]);

                   }

                   break;
          }
          case 3:
          {
                   int h=175+(j*objectline[loop]/100)+(objectline[loop]>>4);

                   int w=100+j+hill[j+hilladjust];

                   if ((w>topofhill) && (j<topofhillstart))
                     w=topofhill;


                   bitmap.setColor(0x000000);

                   bitmap.drawLine(h+ltab[j]+roadxpos-1,w,h+ltab[j]+roadxpos-1,100-j-16+hill[j+hilladjust]);
                   bitmap.drawLine(h+ltab[j]+roadxpos-1,w,h+ltab[j]+roadxpos-1+(j>>1),w);

                   // The sign board points toward the road: which way the yellow lines run depends
                   // on which side objectline is on.
                   for (k=0;k<j/20+1;k++)
                   {
                     bitmap.setColor(0xffff00-(k*0x101000));

                     if (objectline[loop]>0)
                       bitmap.drawLine(h+ltab[j]+roadxpos+k-j/2,100-j-16+k+hill[j+hilladjust],h+ltab[j]+roadxpos+k,100-j-16+k+hill[j+hilladjust]);
                     else
                       bitmap.drawLine(h+ltab[j]+roadxpos+k,100-j-16+k+hill[j+hilladjust],h+ltab[j]+roadxpos+k+j/2,100-j-16+k+hill[j+hilladjust]);

                     bitmap.setColor(0xf0f0f0-(k*0x202020));
                     bitmap.drawLine(h+ltab[j]+roadxpos+k,w,h+ltab[j]+roadxpos+k,100-j-16+hill[j+hilladjust]);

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
          String[]gatetext={"100","200","300","400","500","600","700","800","900"," "};
          int ln,ln2;

              // Gates 55..58 stand 80 either side of their own line, shorter with posts of height
              // j; all other gates span a fixed 300 either side of the centre, posts 2j tall.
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

               // Identity 51 is only a white line across the road, with no posts or banner.
               if (objectidentity[loop]==51)
               {
                 bitmap.setColor(0xffffff);
                 bitmap.fillRect(ln+roadxpos+ltab[j],100+j+thill,ln2-ln+2+(j>>4),j>>3);
                 break;
               }


              // 38 can never reach this code, since 38 is not one of this case's labels, so both
              // of these tests are always true.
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

                 // Gates 24, 41 and 50 get grey posts and go on to the boxed banner below; all
                 // other gates get brown posts.
                 if ((objectidentity[loop]!=24) && (objectidentity[loop]!=41) && (objectidentity[loop]!=50))
                   bitmap.setColor(0x804000);
                 else
                   bitmap.setColor(0x808080);


                 bitmap.fillRect(ln+roadxpos+ltab[j]+(j>>4),100+j+thill-(j<<1)-10,2+(j>>3),(j<<1)+10);
                 bitmap.fillRect(ln2+roadxpos+ltab[j]-(j>>4),100+j+thill-(j<<1)-10,2+(j>>3),(j<<1)+10);
               }
              }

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
                   // A gatenumber of 9 has no entry in gatecols, so a colour that cycles with
                   // timer is used in its place; gatetext[9] is a single space.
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

                 // 37 is not one of this case's labels, so the level-number banner is never drawn
                 // from here.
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

              // The clip is moved 56 rows up so a banner that rises above the top of the screen
              // can still be drawn.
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
            // A tunnel or road change stores its start and end rows in rdchange, three ints per
            // slot, for the road renderer; the start is taken 80 units farther on, and never
            // nearer than 10.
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

            // For these identities estart 450 or 300 and eend 0 fill in the open end of the road
            // change with fixed values in place of a row.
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
            int x=0;
            int height=j>>2;
            int w=100+j+hill[j+hilladjust];

            if ((w>topofhill) && (j<topofhillstart))
              w=topofhill;

            // Identities 18, 40 and 53 stand on the right road edge, the others on the left.
            if ((objectidentity[loop]!=18) && (objectidentity[loop]!=40)
                  && (objectidentity[loop]!=53))
              x=xtab[0][j]+ltab[j]+roadxpos;
            else
              x=xtab[3][j]+ltab[j]+roadxpos;

            for (k=0;k<j/10+1;k++)
            {
              bitmap.setColor(0xf0f0f0-(k*0x202020));
              bitmap.drawLine(x+k,w,x+k,100-height-8+hill[j+hilladjust]);
            }

            bitmap.setColor(0);
            bitmap.fillRect(x-(j>>4),100-height-8+hill[j+hilladjust]-(j>>1),j>>2,j>>1);

            /*Draw Traffic Lights
              -------------------*/

            int[]grn={0xff0000,0x008000,0x800000,0x00ff00};

            int cols=0;

            // Lights 52 and 53 use the last two entries of grn, the other lit kind the first two,
            // so the top lamp and the bottom lamp each change shade between them.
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


            // Building length is chosen by slot, then overridden by identity and by background 13;
            // it sets how far back the far wall stands.
            int blen=blengths[loop&3];

            if (objectidentity[loop]==20)
              blen=50;

            if (objectidentity[loop]==54)
              blen=blengths2[loop&3];

            if (backgroundnumber==13)
              blen=blengths3[loop&3];

            // The far end of the building is placed blen units farther than its front; rows below
            // 1 are clamped so hill and ltab indexes stay valid.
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

            // Height grows with the row and with a slot-based factor of 2..5 or, for background
            // 12, 2..9; the +16 keeps far buildings visible.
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
            // polyx and polyy hold the four corners of the side wall: the front edge at row j2 and
            // the back edge at row bl.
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

            // The front face width is doubled and then halved again for odd slots.
            w=(bl+10)<<1;
            w=w>>(loop&0x1);

            if (objectline[loop]>0)
            {
              bitmap.fillRect(polyx[2],temp3-ht2,w,ht2);
              bitmap.setColor(60,60,60);
              bitmap.fillRect(polyx[2],temp3-(ht2>>2),w,ht2>>2);

              // Once the side wall has crossed over the front, the wall cannot be seen, so no
              // window lines or pillars are drawn.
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

              // w is made negative so the window lines below are drawn leftward on this side.
              w=-w;
            }

            if (objectidentity[loop]==54)
              break;

            if ((loop&0x03)>=2)
            {
              bitmap.setColor((bcols[loop&0x3]&0xfefefe)>>1);


              // Window lines go up the wall in steps of gr2, the back height/8, while temp2 moves
              // up the front edge by gr.
              for (k=temp3;k>(temp3-ht2);k-=gr2)
              {

                bitmap.drawLine(polyx[2]+w+0,k,polyx[2]+0,k);
                bitmap.drawLine(polyx[2]+0,k,xps+0,temp2);

                temp2-=gr;
              }
            }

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
                // On identity 20 the window blinks between yellow and black, each slot out of
                // phase, two frames each.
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
                   // Only identity 25 reaches this case, so the else branch is never taken.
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
                   {
                     temp=0;
                     y=100+j+thill-(hd-dy)+temp;
                   }

                   int x=ln+ltab[j]+roadxpos;

                   temp=100+j+thill-y;
                   // A tree is only drawn while its half width overlaps the 240-pixel screen.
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
                   int bwidth=70;
                   int ln=175+(j*(objectline[loop]-(bwidth>>1)-10)/100)
                          +((objectline[loop]-(bwidth>>1)-10)>>5);
                   int ln2=175+(j*(objectline[loop]+(bwidth>>1)-10)/100)
                          +((objectline[loop]+(bwidth>>1)-10)>>5);

                   // Once hit, a barrier flies away, faster above speed 50; it is removed once its
                   // count passes 100 or it has travelled 100.
                   if (objecthit[loop]>0)
                   {
                     if ((objectspeed[0]>50) || (objecthit[loop]>10))
                       objecthit[loop]+=10;

                     // A hit barrier is pushed ahead by the player's speed so it keeps pace as it
                     // flies.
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
                   // hdir sends each hit cone sideways by slot: still, left, right or twice right.
                   int[]hdir={0,-1,1,2};

                   if (objecthit[loop]>0)
                   {
                     // A hit cone only flies on hard hits above speed 150, or once already moving.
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

                     // Each row is w/5 wide, so the cone widens by one pixel every five rows; the
                     // colour bands split it into thirds.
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
                     // Only identity 48 tests for a collision, and it does so at a fixed x of 30.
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
                   // The drawn x is kept in objectx so later code knows where the parked vehicle
                   // is on screen.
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

                   // The second orb sits 180 degrees around from the first; the angles stay 0..359
                   // for the table lookups.
                   temp=objectdir[loop]+180;
                   if (temp>=360)
                     temp-=360;

                   // two blobs orbiting on opposite sides
                   bitmap.fillArc(x-(size>>1)+(cos_table[objectdir[loop]]>>5),
                                  y-(size>>1)-size+(sin_table[objectdir[loop]]>>5),size,size,0,360);
                   bitmap.fillArc(x-(size>>1)+(cos_table[temp]>>5),
                                  y-(size>>1)-size+(sin_table[temp]>>5),size,size,0,360);

                   // The orb turns 50 degrees per frame, wrapping at 360.
                   objectdir[loop]+=50;
                   if (objectdir[loop]>=360)
                     objectdir[loop]-=360;

                   // A hit orb is drawn once more in white, then removed.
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
                   // cols2 has seven entries for eight pickup kinds; 76 would index past its end,
                   // and 74 uses index 5 or 4 as timer flickers.
                   int[]cols2={0xc000,0xc0,0xc00000,0,0xc0c0c0,0xc000c0,0xc000c0};

                   int ln=175+(j*objectline[loop]/100)+(objectline[loop]>>5);
                   temp=objectidentity[loop]-69;

                   if (objectidentity[loop]==74)
                     temp-=(timer&3)>>1;

                   int x=ln+ltab[j]+roadxpos;
                   int y=100+j+thill;
                   int size=(j>>2)+(j>>3)+2;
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
                     initMessage(temp+1);

                     // Pickups 73 and 74 repair 30 damage, never below zero.
                     if ((objectidentity[loop]==73) || (objectidentity[loop]==74))
                     {
                       objectdamage[0]-=30;
                       if (objectdamage[0]<0)
                         objectdamage[0]=0;
                     }

                     objectidentity[loop]=-1;

                     // The timers hold end times, 15000 or 10000 past gametime, so an effect ends
                     // on its own once gametime passes it.
                     if (temp==0)
                       pickuptimers[temp]=gametime+15000L;

                     if ((temp==6) || (temp==5) || (temp==3))
                       pickuptimers[temp]=gametime+15000L;

                     // Pickup 1 also starts a police chase from the current gametime.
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
}
