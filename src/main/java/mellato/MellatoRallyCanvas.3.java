package mellato;

import com.magus.ui.MgsCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-frame screen state machine for the game: updateScreen draws and handles input for the screen
 * selected by page, and screens switch through initNewScreen.
 */
public class MellatoRallyCanvas extends MgsCanvas implements Runnable {

  Font fnt = Font.getFont(Font.FACE_PROPORTIONAL,
      Font.STYLE_PLAIN,
      Font.SIZE_SMALL);
  Font fnt2 = Font.getFont(Font.FACE_PROPORTIONAL,
      Font.STYLE_BOLD,
      Font.SIZE_SMALL);

  int quiton = 0;
  char[] playername = new char[10];
  int charpos = 0, playpos=0;
  static int[][] carstats = { {18, 10, 10, 14, 16}, {10, 16, 20, 16, 18}, {15,
      20, 14, 12, 14}, {20, 12, 5, 14, 16}};
  short[][] fcar = new short[4][];
  int[][] carcolours = new int[4][];
  int[][] carcolours2 = new int[4][20];
  int mainmenuselect = 0;
  int[] objectspeed = new int[24];
  int[] objectdamage = new int[24];
  int[][] horizoncols = new int[20][13];
  int moreinfo = 0;
  int scrollcredits = 0;
  int[] hill = new int[720];
  int pauseselect, raceadvance, groundtype;
  static int carselected = 0;
  int startrace;
  static long gametime;
  static long gamepauseadjust;
  static long gamepausetime;
  static long raceover = 0;
  static long stageover;
  int testquit;
  boolean forceredraw;
  int finishpos, playertotalpoints, racepointstot;
  int[] racepoints;
  int[] gatetotals;
  int[] gatepoints;
  static int[] gatecols;
  int gatetotup;
  long gatetotupdelay;
  int keypressed;
  int allkeys;
  int fire;
  int holdALLKEYS;
  int holdFIRE;
  int fromgameplay;
  
  int thill;
  int[] hscroll;
  int bendgrad;
  int bendamount;
  public static int stagenumber;
  int[] stageground;
  int[] backgrounds;
  int backgroundnumber;
  HighScores highscores;
  public static int page;
  int loadpos, rdchange[], roty;
  public static int timer;
  Image title;
  Image plate;
  Image[] backdrops;
  Image trophy;
  Image car1;
  public static String[] strAbout;

  private void updateScreen(Graphics g) {
    g.setFont(fnt);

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
      // Frame sized for 13 steps of 8 pixels, matching the last value loadpos reaches before
      // leaving the loading screen.
      g.drawRect(69, title.getHeight() + 48 + 18 - 1, 8 * 13, 10);
      g.drawRect(68, title.getHeight() + 48 + 18 - 2, 8 * 13 + 2, 10 + 2);

      g.setColor(0xffffff);

      //loading progress bar
      g.fillRect(70, title.getHeight() + 48 + 18, loadpos * 8, 8);

      g.translate(0, -56);
      //one loading step per frame
      try {
        // Loading runs one step per frame so the progress bar (loadpos*8 pixels wide) redraws
        // between steps; step 13 and beyond leaves for the title screen.
        if(loadpos<1) loadpos++;
        else if(loadpos==1) {playername="          ".toCharArray();loadpos++;}
        else if(loadpos==2) {initialiseGame();loadpos++;}
        else if(loadpos==3) {highscores.initTables();loadpos++;}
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
        // A failing step is printed and loadpos is not advanced, so the same step is tried again
        // on the next frame.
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
      // Any new key press leaves the title screen; title is released afterwards because it is not
      // drawn again once the title screen is left.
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
      // The back key depends on C.lrKey: -6 when it is set, -7 otherwise.
      if(holdALLKEYS==0&&allkeys==(C.lrKey?-6:-7))
        initNewScreen(30);

    }
    break;

    case 2: {
      //~~~~ Info pages
      int temp=0;
      drawFrontEndBackdrop(g,0,1);

      if(C.lrButton)
        drawText(g, "更多", 2, 300, 0xff6714);
      else
        drawText(g, "更多", 202, 300, 0xff6714);
	    if(moreinfo==4) {
	      g.setFont(fnt2);
        drawTextCentered(g,C.strMenu[9],10,0xff6714);
		    g.setFont(fnt);
                    // Scroll limits differ per info page: 5 here, 10 for the rules page, 0 for
                    // pages that fit on one screen; the limit is reapplied every frame because the
                    // down key allows up to 30.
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
                      // At most 14 lines are drawn from the scroll offset; the first page starts
                      // higher and shows 15.
                      if(++temp==14) break;
                    }
			}
	    }
      else if(moreinfo==3) {
	      g.setFont(fnt2);
        drawTextCentered(g,C.strMenu[8],10,0xff6714);
		    g.setFont(fnt);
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
		if(holdALLKEYS==0&&allkeys==-7) //leftKEY
		{
		  // Info pages opened from the pause menu go back to the paused race instead of the main
		  // menu, with the key marked held so the pause menu does not act on the same press.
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
			// Pages cycle 0..4 and wrap; the scroll offset is reset for each page.
			if(moreinfo==5)
				moreinfo=0;
			scrollcredits = 0;

		}

                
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

      if(raceover>0||stageover>0)
      {
		  // Winning the last stage (6) in first place shows the championship screen in place of
		  // the stage result box.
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
		  // The result stays on screen until gametime passes stageover, then the results screen
		  // starts counting two seconds later.
		  if((stageover>0)&&(gametime>stageover))
		    {
                      resetGame();
                      gatetotupdelay=gametime+2000;
                      gatetotup=0;
                      // finishpos is 1-based, so first place reads racepoints[0].
                      racepointstot=racepoints[finishpos-1]; //finish position is 1-based
                      initNewScreen(31);
                      break;
		    }

          // Returning here skips the shared key reset at the end, so a press made during the
          // result screen is still pending when the results screen opens.
          return;

      }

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
               // Time spent paused is added to gamepauseadjust so race timing does not count the
               // pause.
               gamepauseadjust+=gametime-gamepausetime;
               forceredraw=true;
               // holdFIRE is set so the press that resumes the race is not taken as fire in the
               // race.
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
        // The pause overlay does its own key reset and returns, so the road is not updated while
        // paused.
        return;
      }

      //~~~~~Sky
      g.translate(0, 98);
      g.setClip(0, 0, 240, 208);
      // Sky offset follows the hill height 80 entries ahead, so the horizon rises and falls with
      // the road.
      int t=(130+hill[80])/3-45;
      int hwidth = 240;

      // The sky and backdrop are redrawn only before the race, for the first frames of the start
      // sequence, or after a forced redraw; between those the old pixels are reused.
      if((startrace==0)||(forceredraw)||(startrace>0&&startrace<3))
      {
        int gback=backgrounds[backgroundnumber];
        int k=12;
        // Sky bands go up from just above the backdrop in 10-pixel steps, reading horizoncols[0]
        // from index 12 down.
        for(int i = 100-backdrops[gback].getHeight()-t-10; i >= (-10); i -= 10) //sky bands
        {
            g.setColor(horizoncols[0][k]);
            g.fillRect(0, i, 240, 10);
            g.drawLine(0,i+11,240,i+11);
            g.drawLine(0,i+14,240,i+14);
            k--;
        }
        g.translate(0, -98);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0,0,240,98);
        g.translate(0, 98);
        g.drawImage(backdrops[gback],hscroll[0],100-backdrops[gback].getHeight()-t, 0);
        // The backdrop is drawn twice, one width apart, so a scroll offset in -240..0 always fills
        // the screen.
        g.drawImage(backdrops[gback],hscroll[0]+hwidth,100-backdrops[gback].getHeight()-t, 0);

      }
      //HORIZON scrolling on bends
      if(bendgrad>=90)
        if(objectspeed[0]>0)
        {
          // Three scroll layers move at different rates on a bend: for bendamount 100 and speed
          // 200, the offsets move 10, 15 and 20 pixels.
          int temp=(bendamount*objectspeed[0])/2000;
          int temp2=(bendamount*objectspeed[0])/1300;
          int temp3=(bendamount*objectspeed[0])/1000;
          hscroll[2]=hscroll[2]+temp3;
          // Each offset is kept in -240..0 so the two copies of the backdrop always cover the
          // screen.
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

      // At 100 damage or more the player's controls are no longer read.
      if(objectdamage[0]<100)
        updatePlayerControls();

      updateRoad();
      updateBends();


      updateObjects(g);
      if(startrace>0)
      {
          // During the start sequence the road is drawn only on its first frames or after a forced
          // redraw.
          if((startrace<3)||(forceredraw))
                 drawRoad2(g);

          forceredraw=false;
          startrace++;
      }
      else
      {
          drawRoad2(g);

          if(raceadvance>0)
              raceadvance--;
      }
      drawObjects(g, 0, thill);
      updateSmoke(g);

      if(allkeys == -6 && holdALLKEYS==0)
      { //Options
        allkeys=0; holdALLKEYS=1;
        // The pause menu cannot open while the start sequence runs.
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
      // roty16 is computed here but never read in this screen.
      int roty16=carselected*64<<8;

      drawFrontEndBackdrop(g,1,1);

      g.translate(32,56);

      for(int i = 0; i < 5; i++) //stat bars
      {
        g.setColor(0x404040); //Blank bar colour
        g.fillRect(8,i*20+54,80,18); //80 width x 18 height
        g.setColor(0xff6714); //Highlight bar colour
        // Stats are multiplied by 4 so the largest value, 20, fills the 80-pixel bar.
        g.fillRect(8,i*20+54,carstats[carselected][i]*4,18);
        drawText(g,C.strText[i],(80-C.strText[i].length()*18)/2+16,i*20+56,0xffffff);
      }
      drawTextCenteredFlicker(g, C.carnames[carselected],30,0,-72);

      draw3DObject3(g,fcar[0],carcolours[carselected],128,70,5000,190,roty,0,1); //CARS
      // Only even-numbered cars draw the second model part.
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
	   	// A failed image load is ignored, so car1 keeps whatever it held before.
	   	car1=Image.createImage("/res/mcar"+carselected+".png");
		}
		catch(Exception e)
	   	{}


	   	resetGame();
	   	// Points are reset only when starting from stage 1, so a stage continued later keeps its
	   	// total.
	   	if(stagenumber==1)
	   	playertotalpoints=0;
            initNewScreen(6);
	   }

	   else if(allkeys==-7)//KEYS
            {
              initNewScreen(30);
            }
      }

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
        // Each stage uses three background slots; stage n starts at index (n-1)*3, and its ground
        // type is read from the same index.
        backgroundnumber=(stagenumber-1)*3;
        groundtype=stageground[backgroundnumber];

		g.setFont(fnt2);

        drawTextCentered(g,"关卡 "+stagenumber,28,0xff6714);
        drawTextCenteredFlicker(g,C.placenames[stagenumber-1],74,0,0);
        drawTextCenteredFlicker(g,"至",94,0,0);
        // placenames[stagenumber] is the destination, so that array needs one more entry than the
        // number of stages.
        drawTextCenteredFlicker(g,C.placenames[stagenumber],114,0,0);
      }

      if((fire==1||allkeys==-6)&&holdALLKEYS==0)
      {
        updateRoad();
        updateBends();
        if(stagenumber==1)
        {
          // On stage 1 this road-change entry is overwritten before the race starts.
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
      if(holdALLKEYS==0&&allkeys==(C.lrKey?-6:-7))
      {
        {finishpos=8;initNewScreen(30);}
      }

    }
    break;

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
            // Cells are numbered row*8+column; the chosen cell flashes by taking 0x808080 off its
            // colour on odd timer values.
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
	    // Cell 26 adds a space and cell 27 deletes; the name holds at most 9 characters though the
	    // buffer has 10.
	    if(charpos==26) //space
	    {
	      if(namepos<9)
              {playername[namepos]=' ';namepos++;}
	    }
            else if(charpos==27) //delete
            {
	      if(namepos>0)
              {namepos--;}
	      // Delete blanks the slot at the new position, so at position 0 it blanks the first
	      // character again.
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
			// Moving down adds 8, limited to the last cell, 27.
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
		  // The score is stored and saved, and the total cleared so it is not entered twice.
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
         // The name position is kept in playpos between frames.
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
       if(allkeys==-6||fire==1)
       {
          // Reset clears every high score entry and the stage, then writes both to record storage.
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
		  // Backdrop images are released before the game stops running.
		  for(int i=0;i<backdrops.length;i++)
	  	  {
			backdrops[i]=null;
		  }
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

      drawFrontEndBackdrop(g,gatetotup>>3,0);
      if(raceover>0)
      	drawTextCenteredFlicker(g,"最终成绩",10,0,0);
      else
      	drawTextCenteredFlicker(g,"关卡 "+stagenumber+" 成绩",10,0,0);
      g.translate(32,56);
    	drawText(g,"第"+finishpos+"名",10+16,40,0xff6714);
      //----Billboard
      graceplus=0;

	  gs=gatetotup;

      // The billboard shows four rows starting at gatetotup, kept in 0..5 so rows 5..8 are the
      // last window.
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
      if(allkeys==-6||fire==1)
      {
        allkeys=0; holdALLKEYS=1;
        // Continuing is possible only after all nine gate rows are counted.
        if(gatetotup==9)
        {
          // After the last stage, or when raceover is set, the run ends and goes to name entry
          // only if the total makes the high score table.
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
            // Progress is saved before the next stage is chosen.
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


    // While racing with a key held and no pause showing, key flags are kept so steering and
    // throttle read the held key on every frame; everywhere else a press is consumed once and
    // cleared after release.
    if(page!=3 || testquit!=0 || keypressed==0)
    {
      // Key debounce: a handled press sets holdALLKEYS=1 and allkeys=0, so the next frame clears
      // the hold; a screen reacts only when holdALLKEYS is 0, giving one action per press.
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

}
