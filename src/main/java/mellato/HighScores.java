/*
 * Saves and loads game progress and the eight-entry high score table in two record stores, draws
 * the high score screen with its on-screen name entry, and inserts new scores. Both rms methods
 * write when mode is 1 or their store is empty, and otherwise read record 1 back into the shared
 * game state. drawHighScores runs once per frame: it edits the name in place, reads key bits from
 * keypressed, and moves to page 1 two seconds after fire ends entry. initTrigTables builds
 * full-circle sine and cosine tables from quarter-wave data.
 */
package mellato;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class HighScores {
	/**
	 * Record layout: bytes 0-79 hold eight 10-char names, and bytes 80-111 hold eight scores of 4
	 * little-endian bytes each.
	 */
	public byte hstable[]=new byte [256];
	public RecordStore rs=null;
	public RecordStore rs2=null;
	int highscorepos=0;
	int entername=0;
	int currentchr=0;
	int currentpos=0;
	char newname[]=new char[8];
	char newnametab[]=new char[8];
	int keyisdown=0;
	char hschrs[]=new char[] {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',' ','-','.'};



	/**
	 * Parallel arrays ranked best first; placeHighScore keeps scores in descending order.
	 */
	String highscorenames[]=new String[] { "","", "","", "","", "","" }; 
	int highscoretable[]=new int[] { 0,0,0,0,0,0,0,0 };
	long holdhighscoretimer=0;
	
	/**
	 * Record 1 of "lang" packs stage, car and points in bytes 2-6; points keep only their low 24
	 * bits, so values above 16777215 do not survive a save and load.
	 */
	public void rmsLang(int mode)
	{
		byte ltable[]=new byte[16];

		try {
			int temp=0;
			rs2 = RecordStore.openRecordStore("lang", true);
			if ((rs2.getNumRecords()==0)||(mode==1)) {
			  ltable[0]=0;
			  ltable[1]=0;
			  ltable[2]=(byte)MellatoRally.g.c.stagenumber;
			  ltable[3]=(byte)MellatoRally.g.c.carselected;
			  ltable[4]=(byte)(MellatoRally.g.c.playertotalpoints&255);
			  ltable[5]=(byte)((MellatoRally.g.c.playertotalpoints>>8)&255);
			  ltable[6]=(byte)((MellatoRally.g.c.playertotalpoints>>16)&255);

			  if (rs2.getNumRecords()==0) {
			    rs2.addRecord(ltable, 0, 16);
			   } else {
			     rs2.setRecord(1, ltable, 0, 16);
			   }
			  } else {
				ltable=rs2.getRecord(1);
				MellatoRally.g.c.stagenumber=ltable[2];
				MellatoRally.g.c.carselected=ltable[3];
				MellatoRally.g.c.playertotalpoints=ltable[4];
				// Bytes are signed, so a stored 200 reads back as -56; adding 256 restores 200.
				if (MellatoRally.g.c.playertotalpoints<0) {MellatoRally.g.c.playertotalpoints=256+MellatoRally.g.c.playertotalpoints;}
			
				temp=ltable[5];
				if (temp<0) {temp=256+temp;}; 
				MellatoRally.g.c.playertotalpoints=MellatoRally.g.c.playertotalpoints+(temp<<8);
			 
				temp=ltable[6];
				if (temp<0) {temp=256+temp;}; 
				MellatoRally.g.c.playertotalpoints=MellatoRally.g.c.playertotalpoints+(temp<<16);
			}			 
	
			rs2.closeRecordStore();
		} catch(Exception e) { } 
	}




	
	public void rmsHighScoreTables(int mode)
	{
		int j=0;
		int k=0;
		char pname[]=new char[10];
		try {
			rs = RecordStore.openRecordStore("gumhs", true);
			
	
			if ((rs.getNumRecords()==0)||(mode==1)) 
			{
				for (int i=0;i<8;i++)
				{ 
					// Copies exactly 10 chars of each name; a shorter name is padded with spaces.
					pname=(highscorenames[i]+"          ").toCharArray();
					for (k=0;k<10;k++)
					{
						hstable[j]=(byte)pname[k];
						j++;
					}
				}
				j=storeTable(hstable,j,0,highscoretable,8);

				if (rs.getNumRecords()==0) 
				{
					rs.addRecord(hstable, 0, 256);
				} else {
					rs.setRecord(1, hstable, 0, 256);
				} 
			} else {			
				hstable=rs.getRecord(1);
				for (int i=0;i<8;i++)
				{ 
					for (k=0;k<10;k++)
					{
						pname[k]= (char)(hstable[j]);
						j++;
					}
					// Names read back are always 10 chars long, trailing padding included.
					highscorenames[i]=String.valueOf(pname);
				}
				j=restoreTable(hstable,j,0,highscoretable,8);
			}
			rs.closeRecordStore();
	
		
			} 
			catch(Exception e) { }
	}

	
	
	
	/**
	 * Writes each int as 4 little-endian bytes starting at j+offset and returns j advanced by
	 * 4*count; 300 becomes 44,1,0,0.
	 */
	private int storeTable(byte tbl[],int j,int offset,int table[],int count)
	{
		int i;		
		for (i=0;i<count;i++)
		{
			tbl[j+offset]=(byte)(table[i]&255); 
			tbl[j+offset+1]=(byte)((table[i]>>8)&255); 
			tbl[j+offset+2]=(byte)((table[i]>>16)&255); 
			tbl[j+offset+3]=(byte)((table[i]>>24)&255); 
			j=j+4;
		}
		return j;
	}

	/**
	 * Inverse of storeTable: each byte is made unsigned before shifting, so 44,1,0,0 gives
	 * 44+(1<<8)=300.
	 */
	private int restoreTable(byte tbl[],int j,int offset,int table[],int count)
	{
		int i;
		int temp;
		for (i=0;i<count;i++)
		{
			table[i]=tbl[j+offset]; if (table[i]<0) {table[i]=256+table[i];} 
			temp=tbl[j+offset+1]; if (temp<0) {temp=256+temp;} 
			table[i]=table[i]+(temp<<8);
			temp=tbl[j+offset+2]; if (temp<0) {temp=256+temp;} 
			table[i]=table[i]+(temp<<16);
			temp=tbl[j+offset+3]; if (temp<0) {temp=256+temp;} 
			table[i]=table[i]+(temp<<24);
			j=j+4;
		}
		return j;
	}


	
	
	
	public void drawHighScores(Graphics g)
	{
		int i=0;
		
		MellatoRally.g.c.drawBackdrop(g);

		g.setFont(MellatoRally.g.c.fnt2);
		MellatoRally.g.c.drawTextCentered(g,C.strMenu[2],6,0);
		g.setFont(MellatoRally.g.c.fnt);

		for (i=0;i<8;i++) {
			MellatoRally.g.c.drawText(g, "" + (i+1) + ".", 14, (i*16)+34, 0xff0000);			
		
			if (highscorepos==i&&entername==1) {
				g.setColor(0);
				g.fillRect(32, (i*16)+32, 80, 16); 
				MellatoRally.g.c.drawText(g, highscorenames[i], 34, (i*16)+34, 0xffffff);
				MellatoRally.g.c.drawText(g, "" + highscoretable[i], 120, (i*16)+34, 0xff0000);						
			} else {
				MellatoRally.g.c.drawText(g, highscorenames[i], 34, (i*16)+34, 0xc00000);			
				MellatoRally.g.c.drawText(g, "" + highscoretable[i], 120, (i*16)+34, 0x800000);			
			}
		}
		// Name entry edits newname in place and copies it into the highlighted row each frame.
		if (entername==1) {
			highscorenames[highscorepos]=String.valueOf(newname);
			// Slot 6 stays blank, so at most six characters (slots 0-5) can be entered.
			if (currentpos==6)
			{
				newname[currentpos]=' ';							
			} else {			
				newname[currentpos]=hschrs[currentchr];
				newnametab[currentpos]=(char)currentchr;
			}

			// Bit 4 steps back through hschrs; while held it moves on the first frame and then
			// every frame after the tenth, wrapping from 0 to the last index.
			if ((MellatoRally.g.c.keypressed&4)==4) {
 				keyisdown++;
				if ((keyisdown==1)||(keyisdown>10)) {currentchr--;}
				if (currentchr<0) {currentchr=hschrs.length-1;}
			} else
			if ((MellatoRally.g.c.keypressed&8)==8) {
				keyisdown++;
				if ((keyisdown==1)||(keyisdown>10)) {currentchr++;}
				if (currentchr>=hschrs.length) {currentchr=0;}
			} else
			if (((MellatoRally.g.c.keypressed&2)==2)&&keyisdown==0) {
				currentchr=0;
				if (currentpos<6) {currentpos++;}
 				keyisdown=1;
			} else
			if (((MellatoRally.g.c.keypressed&1)==1)&&keyisdown==0) {
 				keyisdown=1;
				newname[currentpos]=' ';
				newnametab[currentpos]=26;
				if (currentpos>0) {currentpos--; currentchr=newnametab[currentpos];}
			} 
	
			if (keyisdown==0) {
				// With no key held, the current slot is blanked for two of every four timer
				// values, making it blink.
				if (((MellatoRally.g.c.timer)&3)<2) {
					newname[currentpos]=' ';
					highscorenames[highscorepos]=String.valueOf(newname);
				}
			}			
			// Releasing all four direction bits re-arms the single-press keys.
			if ((MellatoRally.g.c.keypressed&15)==0){ keyisdown=0;}
			if ((MellatoRally.g.c.fire==1)) {
				newname[currentpos]=' ';
				highscorenames[highscorepos]=String.valueOf(newname);
				entername=0;
				holdhighscoretimer=System.currentTimeMillis()+2000;		
				currentpos=0;
			} 
		}
		if ((holdhighscoretimer>0)&&(System.currentTimeMillis()>holdhighscoretimer)) {
			MellatoRally.g.c.page=1;
		}
	}

	/**
	 * Strictly greater, so a score equal to the eighth entry does not qualify.
	 */
	public boolean testHighScore(int score)
	{
		for (int i=0;i<8;i++) {
			if (score>highscoretable[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Inserts at the first lower entry and shifts the rest down, dropping the last; with
	 * 500,300,100 a score of 400 lands at index 1.
	 */
	public void placeHighScore(int score)
	{
		for (int i=0;i<8;i++) {
			if (score>highscoretable[i]) {
				highscorepos=i;
				for (int j=7;j>i;j--) {
					highscorenames[j]=highscorenames[j-1];
					highscoretable[j]=highscoretable[j-1];
				}
				highscoretable[i]=score;
				highscorenames[i]=String.valueOf(MellatoRally.g.c.playername);
				
				return;
			}
		}
	}

	
	
	/**
	 * Quarter 0 copies tsin; the others mirror or negate it. When i is 0, index 90 of tsin and
	 * tcos is read, so both need 91 entries.
	 */
	public void initTrigTables()
	{

		for(int i=0;i<90;i++)
		{
			MellatoRally.g.c.sin_table[i]     =Table.tsin[i];
			MellatoRally.g.c.sin_table[i+90] =Table.tsin[90-i];
			MellatoRally.g.c.sin_table[i+180]=(short)-Table.tsin[i];
			MellatoRally.g.c.sin_table[i+270]=(short)-Table.tsin[90-i];
			MellatoRally.g.c.cos_table[i]     =Table.tcos[i];
			MellatoRally.g.c.cos_table[i+270] =Table.tcos[90-i];
			MellatoRally.g.c.cos_table[i+180]=(short)-Table.tcos[i];
			MellatoRally.g.c.cos_table[i+90] =(short)-Table.tcos[90-i];
		}
	}

	

	
}
